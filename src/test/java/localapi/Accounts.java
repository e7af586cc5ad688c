package localapi;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.TestLineCastApp;
import com.linecorp.linecast.prefs.PrefKeys;
import com.linecorp.linecast.util.LoginHelper;

/**
 * Test accounts on the local server, and the app's session for one of them. The app's sign-in needs an
 * SNS SDK, so the session is stored the way the login callback (SnsLoginActivity.onLoginSuccess) stores it.
 */
public final class Accounts {

    private Accounts() {
    }

    private static State state() {
        return TestLineCastApp.server().state;
    }

    /** Creates a user on the server and returns its id. */
    public static String create(String name) {
        synchronized (state()) {
            return state().createUser("TWITTER:" + name, name, "JP").sid();
        }
    }

    /**
     * Creates a user on the server and signs the app in as that user; returns the user id. The answers to the
     * requests the app sent at start, signed out, are let in first: a 401 that arrived after the sign-in would
     * sign the app out again.
     */
    public static String login(String name) {
        settleStart();
        State.User u;
        State.Session s;
        synchronized (state()) {
            u = state().createUser("TWITTER:" + name, name, "JP");
            s = state().newSession(u);
        }
        PrefKeys.countryCode.setCachedValue(u.country);
        LoginHelper.saveLoginSession(s.accessToken, s.refreshToken, u.sid(), u.sid(), u.name, u.profileImageUrl);
        LineCastApp.getSession().setApiTokenExpireTime(s.expiresTime);
        return u.sid();
    }

    /** The user as the server holds it (the app's UserView fields). */
    public static com.google.gson.JsonObject user(String userId) {
        synchronized (state()) {
            return Views.userTiny(state().user(userId));
        }
    }

    /** The status of the user's store reservations (RESERVED, CANCELLED), by product id, oldest first. */
    public static java.util.List<String> reservations(String userId) {
        synchronized (state()) {
            java.util.List<String> out = new java.util.ArrayList<>();
            for (ShopHandlers.Reservation r : TestLineCastApp.server().shop.reservations.values()) {
                if (r.userId == Long.parseLong(userId)) out.add(r.productId + " " + r.status);
            }
            return out;
        }
    }

    /** Records a gift the user sent to another user, paid with the user's coins. */
    public static void gift(String fromId, String toId, String title, int coins) {
        synchronized (state()) {
            State.User from = state().user(fromId);
            State.Spend sp = new State.Spend();
            sp.time = State.now();
            sp.senderId = from.id;
            sp.receiverId = Long.parseLong(toId);
            sp.itemId = "gift";
            sp.title = title;
            sp.coins = coins;
            state().spends.add(sp);
            from.freeCoins -= coins;
            from.spent += coins;
            state().changed();
        }
    }

    /** The text messages between two users, oldest first, each as "sender id: text". */
    public static java.util.List<String> messages(String userA, String userB) {
        synchronized (state()) {
            java.util.List<String> out = new java.util.ArrayList<>();
            for (DmHandlers.Dm m : TestLineCastApp.server().dm.conv(state().user(userA), state().user(userB)).messages) {
                if ("TEXT".equals(m.type)) out.add(m.senderId + ": " + m.body.get("message").getAsString());
            }
            return out;
        }
    }

    /** The items the user holds on the server, each as "item id status". */
    public static java.util.List<String> inventory(String userId) {
        synchronized (state()) {
            java.util.List<String> out = new java.util.ArrayList<>();
            java.util.Map<Long, ShopHandlers.OwnedItem> inv = TestLineCastApp.server().shop.inventories.get(Long.parseLong(userId));
            if (inv != null) {
                for (ShopHandlers.OwnedItem i : inv.values()) out.add(i.itemId + " " + i.equipStatus);
            }
            return out;
        }
    }

    private static void settleStart() {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 1000) {
            if (!org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle()) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The user's coin balance on the server. */
    public static int coins(String userId) {
        synchronized (state()) {
            return state().user(userId).coins();
        }
    }
}
