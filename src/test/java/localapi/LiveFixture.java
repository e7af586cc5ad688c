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

    /** The chat messages the stream's room has carried. */
    public static long chatCount(LocalApiServer srv, String streamId) {
        synchronized (srv.state) {
            return srv.state.stream(streamId).chatCount;
        }
    }

    /** Another user says something in the stream's chat, as the chat socket passes it on to everyone in the room. */
    public static void say(LocalApiServer srv, String streamId, String userId, String message) {
        com.google.gson.JsonObject d = new com.google.gson.JsonObject();
        synchronized (srv.state) {
            State.Stream s = srv.state.stream(streamId);
            d.addProperty("key", "t" + s.chatCount);
            d.addProperty("message", message);
            d.addProperty("roomId", s.sid());
            d.add("sender", Views.chatUser(srv.state.user(userId), false));
            d.addProperty("sentAt", State.now() / 1000);
            d.addProperty("isNGMessage", false);
            d.addProperty("isFlyingMessage", false);
            s.chatCount++;
        }
        srv.chat.broadcast(Long.parseLong(streamId), "message", d);
    }

    /** The hearts the stream has received. */
    public static long hearts(LocalApiServer srv, String streamId) {
        synchronized (srv.state) {
            return srv.state.stream(streamId).heartCount;
        }
    }

    /** The coins a user holds. */
    public static int coins(LocalApiServer srv, String userId) {
        synchronized (srv.state) {
            return srv.state.user(userId).coins();
        }
    }

    /** The rubies a streamer has earned. */
    public static long rubies(LocalApiServer srv, String userId) {
        synchronized (srv.state) {
            return srv.state.user(userId).rubies;
        }
    }

    /** The streamer ends the stream and the server keeps its recording: the stream is ARCHIVED. */
    public static void endAndArchive(LocalApiServer srv, String streamId) {
        synchronized (srv.state) {
            State.Stream s = srv.state.stream(streamId);
            StreamHandlers.endStream(srv, s);
            s.status = "ARCHIVED";
        }
    }

    /** The ids of the users a user follows. */
    public static List<String> following(LocalApiServer srv, String userId) {
        List<String> ids = new ArrayList<>();
        synchronized (srv.state) {
            for (Long id : srv.state.user(userId).following) {
                ids.add(String.valueOf(id));
            }
        }
        return ids;
    }

    /** The user has spent all coins elsewhere. */
    public static void spendAllCoins(LocalApiServer srv, String userId) {
        synchronized (srv.state) {
            State.User u = srv.state.user(userId);
            u.freeCoins = 0;
            u.paidCoins = 0;
        }
    }
}
