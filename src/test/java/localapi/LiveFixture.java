package localapi;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper (helper j3's player tests): puts streamers, viewers and on-air streams into the local server's
 * state, as a broadcaster's app and the sign-in would, and reads back what the server holds.
 */
public final class LiveFixture {

    private LiveFixture() {
    }

    /** A new user with a session: {accessToken, refreshToken, userId}. */
    public static String[] user(LocalApiServer srv, String name) {
        synchronized (srv.state) {
            State.User u = srv.state.createUser("TEST:" + name, name, "JP");
            State.Session s = srv.state.newSession(u);
            return new String[] {s.accessToken, s.refreshToken, u.sid()};
        }
    }

    /** A new on-air stream of the given user, with its chat room open; its id. */
    public static String goLive(LocalApiServer srv, String userId, String title) {
        synchronized (srv.state) {
            State.Stream s = srv.state.newStream(srv.state.user(userId), title);
            srv.chat.openRoom(s);
            return s.sid();
        }
    }

    /** The ids of the signed-in viewers now watching the stream. */
    public static List<String> viewers(LocalApiServer srv, String streamId) {
        List<String> ids = new ArrayList<>();
        synchronized (srv.state) {
            for (Long id : srv.state.stream(streamId).viewers) {
                ids.add(String.valueOf(id));
            }
        }
        return ids;
    }
}
