/*
 * Local stand-in API server: the chat socket. One room per on-air stream at ws://<host>/chat/<streamId>
 * (the URL findChatRoom gives). A client that connects gets the connectionConnected system message;
 * what it sends (the app's Payload JSON: message, love, followStart, socialShare, screenCapture) goes
 * to every client in the room in the app's payload shapes (p7chat.model.data.*). Gifts and owner
 * messages from the REST side are broadcast here too; ending the stream sends chatFinished and closes.
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

final class ChatHub {

    static final String PATH = "/chat/";

    private final LocalApiServer srv;
    private final Map<Long, Set<Conn>> rooms = new ConcurrentHashMap<>();
    private final AtomicLong keys = new AtomicLong();

    ChatHub(LocalApiServer srv) {
        this.srv = srv;
    }

    String roomUrl(State.Stream s) {
        return srv.wsBase() + s.sid();
    }

    void openRoom(State.Stream s) {
        rooms.putIfAbsent(s.id, new CopyOnWriteArraySet<>());
    }

    /** The upgrade answer for a socket request on /chat/<streamId>, or 404 when no such room is open. */
    MockResponse upgrade(String roomPart, String token) {
        long roomId;
        try {
            roomId = Long.parseLong(roomPart.replaceAll("[/?].*$", ""));
        } catch (NumberFormatException e) {
            return new MockResponse().setResponseCode(404);
        }
        Set<Conn> room = rooms.get(roomId);
        if (room == null) {
            return new MockResponse().setResponseCode(404).setBody("chat room closed");
        }
        State.User user;
        boolean refused;
        synchronized (srv.state) {
            user = srv.state.userOfToken(token);
            State.Stream s = srv.state.streams.get(roomId);
            refused = s != null && !StreamHandlers.mayWatch(s, user);
        }
        if ((token != null && user == null) || refused) {
            // a token that is no longer valid, or a private stream the user is not invited to: tell the client, as the
            // app expects (it refreshes the token, or checks the invitation)
            return new MockResponse().withWebSocketUpgrade(new Conn(roomId, null, true));
        }
        return new MockResponse().withWebSocketUpgrade(new Conn(roomId, user, false));
    }

    void broadcast(long roomId, String type, JsonObject data) {
        Set<Conn> room = rooms.get(roomId);
        if (room == null) return;
        String text = payload(type, data);
        for (Conn c : room) {
            c.ws.send(text);
        }
    }

    /** Sends to the room's clients of one user alone (a streamer's own PK requests). */
    void tell(long roomId, long userId, String type, JsonObject data) {
        Set<Conn> room = rooms.get(roomId);
        if (room == null) return;
        String text = payload(type, data);
        for (Conn c : room) {
            if (c.user != null && c.user.id == userId) c.ws.send(text);
        }
    }

    /** Ends the user's sockets in the room with the auth error (a viewer sent out of a private stream). */
    void authError(long roomId, long userId) {
        Set<Conn> room = rooms.get(roomId);
        if (room == null) return;
        for (Conn c : room) {
            if (c.user != null && c.user.id == userId) {
                c.ws.send(system("authError", "02000", c.user));
                c.ws.close(1000, "not invited");
            }
        }
    }

    void closeRoom(long roomId) {
        Set<Conn> room = rooms.remove(roomId);
        if (room == null) return;
        for (Conn c : room) {
            c.ws.send(system("chatFinished", "03000", c.user));
            c.ws.close(1000, "chat finished");
        }
    }

    void closeAll() {
        for (Long id : rooms.keySet()) closeRoom(id);
    }

    private static String payload(String type, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.add("data", data);
        return LocalApiServer.GSON.toJson(o);
    }

    /** SystemMessageData. */
    private String system(String eventType, String code, State.User user) {
        JsonObject extra = new JsonObject();
        extra.add("user", Views.chatUser(user, false));
        extra.addProperty("endAt", 0);
        extra.add("reasonCode", null);
        JsonObject d = new JsonObject();
        d.addProperty("eventType", eventType);
        d.addProperty("code", code);
        d.add("extraData", extra);
        d.addProperty("retry", false);
        return payload("systemMessage", d);
    }

    /** One socket: a client in a room. */
    private final class Conn extends WebSocketListener {
        final long roomId;
        final State.User user;
        final boolean badToken;
        WebSocket ws;

        Conn(long roomId, State.User user, boolean badToken) {
            this.roomId = roomId;
            this.user = user;
            this.badToken = badToken;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            ws = webSocket;
            if (badToken) {
                ws.send(system("authError", "02000", null));
                ws.close(1000, "invalid token");
                return;
            }
            Set<Conn> room = rooms.get(roomId);
            if (room == null) {
                ws.send(system("chatFinished", "03000", user));
                ws.close(1000, "chat finished");
                return;
            }
            // in the room before the client hears it is connected, so that all it is then told of reaches it
            room.add(this);
            ws.send(system("connectionConnected", "01000", user));
            if (user != null) {
                JsonObject d = new JsonObject();
                d.add("user", Views.chatUser(user, false));
                d.addProperty("enteredAt", State.now() / 1000);
                d.addProperty("roomId", String.valueOf(roomId));
                broadcast(roomId, "roomEnter", d);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject in;
            try {
                in = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            String type = in.has("type") && !in.get("type").isJsonNull() ? in.get("type").getAsString() : "";
            JsonObject data = in.has("data") && in.get("data").isJsonObject() ? in.getAsJsonObject("data") : new JsonObject();
            if (user == null) {
                // guests read the chat but may not act in it
                ws.send(system("authError", "02002", null));
                return;
            }
            long now = State.now() / 1000;
            String room = String.valueOf(roomId);
            synchronized (srv.state) {
                State.Stream s = srv.state.streams.get(roomId);
                JsonObject sender = Views.chatUser(user, s != null && srv.admins.isAdmin(s.streamerId, user.id));
                State.User streamer = s == null ? null : srv.state.users.get(s.streamerId);
                if (s == null || (streamer != null && streamer.blocked.contains(user.id))) {
                    ws.send(system("authError", "02002", user));
                    return;
                }
                switch (type) {
                    case "message": {
                        String message = data.has("message") ? data.get("message").getAsString() : "";
                        JsonObject d = new JsonObject();
                        d.addProperty("key", "m" + keys.incrementAndGet());
                        d.addProperty("message", message);
                        d.addProperty("roomId", room);
                        d.add("sender", sender);
                        d.addProperty("sentAt", now);
                        d.addProperty("isNGMessage", isNg(message));
                        d.addProperty("isFlyingMessage", false);
                        s.chatCount++;
                        broadcast(roomId, "message", d);
                        break;
                    }
                    case "love": {
                        JsonObject d = new JsonObject();
                        d.addProperty("quantity", data.has("quantity") ? data.get("quantity").getAsInt() : 1);
                        d.add("sender", sender);
                        d.addProperty("sentAt", now);
                        d.addProperty("roomId", room);
                        broadcast(roomId, "love", d);
                        break;
                    }
                    case "followStart": {
                        JsonObject d = new JsonObject();
                        d.add("user", sender);
                        d.addProperty("followedAt", now);
                        d.addProperty("roomId", room);
                        broadcast(roomId, "followStart", d);
                        break;
                    }
                    case "socialShare": {
                        JsonObject d = new JsonObject();
                        d.add("user", sender);
                        d.addProperty("sharedAt", now);
                        d.addProperty("roomId", room);
                        d.add("social", data.has("social") ? data.get("social") : new JsonArray());
                        s.shareCount++;
                        broadcast(roomId, "socialShare", d);
                        break;
                    }
                    case "screenCapture": {
                        JsonObject d = new JsonObject();
                        d.add("user", sender);
                        d.addProperty("capturedAt", now);
                        d.addProperty("roomId", room);
                        broadcast(roomId, "screenCapture", d);
                        break;
                    }
                    default:
                        // syncProfile and the rest carry nothing for the other clients
                        break;
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            leave();
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            leave();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            leave();
        }

        private void leave() {
            Set<Conn> room = rooms.get(roomId);
            if (room != null) room.remove(this);
        }
    }

    private static boolean isNg(String message) {
        String m = message.toLowerCase(Locale.ROOT);
        for (String w : StreamHandlers.NG_WORDS) {
            if (m.contains(w)) return true;
        }
        return false;
    }
}
