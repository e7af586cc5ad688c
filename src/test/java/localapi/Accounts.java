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

    /** Creates a user on the server and signs the app in as that user; returns the user id. */
    public static String login(String name) {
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

    /** The user's coin balance on the server. */
    public static int coins(String userId) {
        synchronized (state()) {
            return state().user(userId).coins();
        }
    }
}
