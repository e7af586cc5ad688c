package localapi;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.TestLineCastApp;
import com.linecorp.linecast.prefs.PrefKeys;
import com.linecorp.linecast.util.LoginHelper;

/**
 * Test accounts on the local server, and the app's session for one of them. The app's sign-in needs an
 * SNS SDK, so the session is stored the way the login callback (SnsLoginActivity.onLoginSuccess) stores it.
 * Also what the server holds (users, streams, chat), read and changed as the server's other clients would.
 */
public final class Accounts {

    private Accounts() {
    }

    private static State state() {
        return TestLineCastApp.server().state;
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

    /** Turns the server's user privacy policy flag (sent in the misc config) on or off. */
    public static void privacyPolicy(boolean on) {
        synchronized (state()) {
            state().userPrivacyPolicyOn = on;
            state().changed();
        }
    }

    /** Puts up a one-page custom notice (a title and a subtitle) that the home screen pops up. */
    public static void customNotice(long id, String title, String subTitle) {
        com.google.gson.JsonObject page = new com.google.gson.JsonObject();
        page.addProperty("title", title);
        page.addProperty("subTitle", subTitle);
        com.google.gson.JsonObject notice = new com.google.gson.JsonObject();
        notice.addProperty("id", id);
        notice.addProperty("noticeType", "DURATION");
        notice.add("contentInfos", new com.google.gson.JsonArray());
        notice.getAsJsonArray("contentInfos").add(page);
        synchronized (state()) {
            state().customNotice = notice;
            state().changed();
        }
    }

    /** Puts up a catch line (a title and the link it opens) that the home screen shows. */
    public static void catchline(int id, String title, String targetLink) {
        com.google.gson.JsonObject line = new com.google.gson.JsonObject();
        line.addProperty("id", id);
        line.addProperty("title", title);
        line.addProperty("targetLink", targetLink);
        synchronized (state()) {
            state().catchlines.add(line);
            state().changed();
        }
    }

    /** The ids of the streams the server holds as the user's recently watched, latest first. */
    public static java.util.List<Long> recentStreams(String userId) {
        synchronized (state()) {
            return new java.util.ArrayList<>(state().user(userId).recentStreams);
        }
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

    /** The text and image messages between two users, oldest first, each as "sender id: text" or "sender id: image WxH". */
    public static java.util.List<String> messages(String userA, String userB) {
        synchronized (state()) {
            java.util.List<String> out = new java.util.ArrayList<>();
            for (DmHandlers.Dm m : TestLineCastApp.server().dm.conv(state().user(userA), state().user(userB)).messages) {
                if ("TEXT".equals(m.type)) out.add(m.senderId + ": " + m.body.get("message").getAsString());
                if ("IMAGE".equals(m.type)) {
                    out.add(m.senderId + ": image " + m.body.get("imageWidth") + "x" + m.body.get("imageHeight"));
                }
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

    /** The ids of the signed-in viewers now watching the stream. */
    public static java.util.List<String> viewers(String streamId) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        synchronized (state()) {
            for (Long id : state().stream(streamId).viewers) {
                ids.add(String.valueOf(id));
            }
        }
        return ids;
    }

    /** The chat messages the stream's room has carried. */
    public static long chatCount(String streamId) {
        synchronized (state()) {
            return state().stream(streamId).chatCount;
        }
    }

    /** Another user says something in the stream's chat, as the chat socket passes it on to everyone in the room. */
    public static void say(String streamId, String userId, String message) {
        com.google.gson.JsonObject d = new com.google.gson.JsonObject();
        synchronized (state()) {
            State.Stream s = state().stream(streamId);
            d.addProperty("key", "t" + s.chatCount);
            d.addProperty("message", message);
            d.addProperty("roomId", s.sid());
            d.add("sender", Views.chatUser(state().user(userId), false));
            d.addProperty("sentAt", State.now() / 1000);
            d.addProperty("isNGMessage", false);
            d.addProperty("isFlyingMessage", false);
            s.chatCount++;
        }
        TestLineCastApp.server().chat.broadcast(Long.parseLong(streamId), "message", d);
    }

    /** The hearts the stream has received. */
    public static long hearts(String streamId) {
        synchronized (state()) {
            return state().stream(streamId).heartCount;
        }
    }

    /** The rubies a streamer has earned. */
    public static long rubies(String userId) {
        synchronized (state()) {
            return state().user(userId).rubies;
        }
    }

    /** The ids of the users a user follows. */
    public static java.util.List<String> following(String userId) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        synchronized (state()) {
            for (Long id : state().user(userId).following) {
                ids.add(String.valueOf(id));
            }
        }
        return ids;
    }

    /** The user has bought coins in the store elsewhere (paid for: the app's store stand-in answers unpaid). */
    public static void buyCoins(String userId, int coins) {
        synchronized (state()) {
            state().user(userId).paidCoins += coins;
        }
    }

    /** The user has spent all coins elsewhere. */
    public static void spendAllCoins(String userId) {
        synchronized (state()) {
            State.User u = state().user(userId);
            u.freeCoins = 0;
            u.paidCoins = 0;
        }
    }
}
