/*
 * Local stand-in API server: direct messages (P7DMApi on the board base, /api/v1.0/board/directMessage/*,
 * or /api/v1.5/directMessage/* when the API host override covers it). One conversation per pair of
 * users; a conversation is in a user's MAIN list when that user follows the other, wrote in it or
 * accepted it, else in the UNFOLLOW (requests) list. The app polls; there is no socket for these.
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import localapi.LocalApiServer.ApiError;
import localapi.LocalApiServer.Req;

final class DmHandlers {

    static final class Dm {
        int sn;
        long senderId;
        long receiverId;
        String type;
        JsonObject body;
        long time;
        final Set<Long> deletedFor = new HashSet<>();
    }

    static final class Conversation {
        final List<Dm> messages = new ArrayList<>();
        final Map<Long, Integer> readSn = new HashMap<>();
        final Set<Long> accepted = new HashSet<>();
        final Set<Long> muted = new HashSet<>();
        final Set<Long> hidden = new HashSet<>();
    }

    private final LocalApiServer srv;
    private final State state;
    private final Map<String, Conversation> conversations = new HashMap<>();
    private int nextSn = 1;

    DmHandlers(LocalApiServer srv) {
        this.srv = srv;
        this.state = srv.state;
    }

    private static String key(long a, long b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    Conversation conv(State.User me, State.User friend) {
        return conversations.computeIfAbsent(key(me.id, friend.id), k -> new Conversation());
    }

    private State.User me(Req req) throws ApiError {
        return UserHandlers.me(state, req);
    }

    private boolean isMain(State.User me, State.User friend, Conversation c) {
        if (me.following.contains(friend.id) || c.accepted.contains(me.id)) return true;
        for (Dm m : c.messages) {
            if (m.senderId == me.id) return true;
        }
        return false;
    }

    /** The other user of a conversation of mine that my lists show (that user is not deleted, nor did I hide it), else null. */
    private State.User listedFriend(State.User me, Map.Entry<String, Conversation> e) {
        String[] ids = e.getKey().split(":");
        long other = Long.parseLong(ids[0]) == me.id ? Long.parseLong(ids[1]) : Long.parseLong(ids[0]);
        if (Long.parseLong(ids[0]) != me.id && Long.parseLong(ids[1]) != me.id) return null;
        State.User friend = state.users.get(other);
        return friend == null || e.getValue().hidden.contains(me.id) ? null : friend;
    }

    private int unread(State.User me, Conversation c) {
        int read = c.readSn.getOrDefault(me.id, 0);
        int n = 0;
        for (Dm m : c.messages) {
            if (m.senderId != me.id && m.sn > read && !m.deletedFor.contains(me.id)) n++;
        }
        return n;
    }

    private static JsonObject serverTime(long t) {
        JsonObject o = new JsonObject();
        o.addProperty("currentTime", State.now());
        o.addProperty("startTime", t);
        o.addProperty("endTime", t);
        return o;
    }

    private static JsonObject view(Dm m) {
        JsonObject o = new JsonObject();
        o.addProperty("chatSn", m.sn);
        o.addProperty("senderId", String.valueOf(m.senderId));
        o.addProperty("receiverId", String.valueOf(m.receiverId));
        o.addProperty("messageType", m.type);
        o.add("messageBody", m.body);
        o.add("createdTime", serverTime(m.time));
        return o;
    }

    void register() {
        srv.post("/directMessage/sendMessage", req -> {
            State.User me = me(req);
            State.User to = UserHandlers.target(state, req.s("receiverId"));
            if (to.blocked.contains(me.id)) throw new ApiError(403, "this user does not take your messages");
            JsonObject in = req.body().has("messageBody") ? req.body().getAsJsonObject("messageBody") : new JsonObject();
            String type = in.has("messageType") ? in.get("messageType").getAsString() : "TEXT";
            JsonObject body = new JsonObject();
            if ("IMAGE".equals(type)) {
                // the image the app uploaded to the upload store, served from there
                JsonObject obs = in.has("obsInfo") && in.get("obsInfo").isJsonObject() ? in.getAsJsonObject("obsInfo") : new JsonObject();
                String svc = obs.has("svc") ? obs.get("svc").getAsString() : "";
                String sid = obs.has("sid") ? obs.get("sid").getAsString() : "";
                String oid = obs.has("oid") ? obs.get("oid").getAsString() : "";
                if (srv.obs.get(svc, sid, oid, null) == null) throw new ApiError(400, "no such uploaded image: " + oid);
                body.addProperty("imageUrl", srv.obsObjectUrl(svc, sid, oid));
                body.addProperty("imageWidth", in.has("imageWidth") ? in.get("imageWidth").getAsInt() : 0);
                body.addProperty("imageHeight", in.has("imageHeight") ? in.get("imageHeight").getAsInt() : 0);
                body.add("thumbnailBASE64", null);
            } else if ("TEXT".equals(type)) {
                body.addProperty("message", in.has("message") ? in.get("message").getAsString() : "");
            } else if ("PRIVATE_GIFT".equals(type)) {
                // a gift of the live gift list, priced and paid as in a stream (/reaction/sendGift); the receiver gets its rubies
                State.GiftItem g = state.gifts.get(in.has("itemId") ? in.get("itemId").getAsString() : "");
                if (g == null) throw new ApiError(404, "no such gift: " + in.get("itemId"));
                State.Spend sp = StreamHandlers.spend(state, me, null, g.itemId, g.name, g.price);
                sp.receiverId = to.id;
                to.rubies += g.price;
                body.addProperty("itemId", g.itemId);
                body.addProperty("itemName", g.name);
                body.addProperty("rubyAmount", g.price);
                body.addProperty("coinAmount", g.price);
                body.addProperty("coinBalance", me.coins());
            } else {
                throw new ApiError(400, "message type not supported: " + type);
            }
            body.addProperty("type", type);
            Conversation c = conv(me, to);
            Dm m = new Dm();
            m.sn = nextSn++;
            m.senderId = me.id;
            m.receiverId = to.id;
            m.type = type;
            m.body = body;
            m.time = State.now();
            c.messages.add(m);
            c.hidden.remove(me.id);
            c.hidden.remove(to.id);
            c.readSn.put(me.id, m.sn);
            state.changed();
            return view(m);
        });
        srv.post("/directMessage/messageList", req -> {
            State.User me = me(req);
            State.User friend = UserHandlers.target(state, req.s("friendUserId"));
            Conversation c = conv(me, friend);
            int sn = req.body().has("chatSn") && !req.body().get("chatSn").isJsonNull() ? req.body().get("chatSn").getAsInt() : 0;
            int limit = req.body().has("limit") && !req.body().get("limit").isJsonNull() ? req.body().get("limit").getAsInt() : 100;
            boolean next = "NEXT".equals(req.s("direction"));
            boolean includeSelf = !req.body().has("includeSelfMessage") || req.body().get("includeSelfMessage").getAsBoolean();
            List<Dm> picked = new ArrayList<>();
            for (Dm m : c.messages) {
                if (m.deletedFor.contains(me.id) || (!includeSelf && m.senderId == me.id)) continue;
                if (next ? m.sn > sn : m.sn < sn) picked.add(m);
            }
            boolean hasMore = picked.size() > limit;
            // PREVIOUS pages end at the newest message below chatSn; NEXT pages start right after it
            List<Dm> page = next ? picked.subList(0, Math.min(limit, picked.size()))
                    : picked.subList(Math.max(0, picked.size() - limit), picked.size());
            JsonArray a = new JsonArray();
            for (Dm m : page) a.add(view(m));
            if (!c.messages.isEmpty()) c.readSn.put(me.id, c.messages.get(c.messages.size() - 1).sn);
            JsonObject o = new JsonObject();
            o.add("directMessageList", a);
            o.addProperty("hasMore", hasMore);
            if (req.body().has("includeDetail") && req.body().get("includeDetail").getAsBoolean()) {
                JsonObject d = new JsonObject();
                d.addProperty("userName", friend.name);
                d.addProperty("userProfileImage", friend.profileImageUrl);
                // a request to accept: the other user wrote, and the conversation is not in my main list
                boolean friendWrote = false;
                for (Dm m : c.messages) if (m.senderId == friend.id) friendWrote = true;
                d.addProperty("needAccept", friendWrote && !isMain(me, friend, c));
                d.addProperty("userType", "PERSONAL");
                d.addProperty("mute", c.muted.contains(me.id));
                d.addProperty("blocked", me.blocked.contains(friend.id));
                d.addProperty("userStatus", "NORMAL");
                d.add("userPenalty", null);
                d.addProperty("hostUserType", "PERSONAL");
                o.add("userDetailView", d);
            } else {
                o.add("userDetailView", null);
            }
            return o;
        });
        srv.post("/directMessage/userList", req -> {
            State.User me = me(req);
            boolean unfollowGroup = "UNFOLLOW".equals(req.s("messageGroup"));
            List<Object[]> rows = new ArrayList<>();
            boolean newUnfollow = false;
            for (Map.Entry<String, Conversation> e : conversations.entrySet()) {
                State.User friend = listedFriend(me, e);
                Conversation c = e.getValue();
                if (friend == null) continue;
                Dm last = null;
                for (Dm m : c.messages) if (!m.deletedFor.contains(me.id)) last = m;
                if (last == null) continue;
                boolean main = isMain(me, friend, c);
                if (!main && unread(me, c) > 0) newUnfollow = true;
                if (main == unfollowGroup) continue;
                rows.add(new Object[] {friend, c, last});
            }
            rows.sort((x, y) -> Long.compare(((Dm) y[2]).time, ((Dm) x[2]).time));
            int offset = req.body().has("next") && !req.body().get("next").isJsonNull() ? req.body().get("next").getAsInt() : 0;
            int limit = req.body().has("limit") && !req.body().get("limit").isJsonNull() ? req.body().get("limit").getAsInt() : 20;
            JsonArray a = new JsonArray();
            String lastUserId = null;
            for (int i = offset; i < Math.min(rows.size(), offset + limit); i++) {
                State.User friend = (State.User) rows.get(i)[0];
                Conversation c = (Conversation) rows.get(i)[1];
                Dm last = (Dm) rows.get(i)[2];
                JsonObject lm = new JsonObject();
                lm.addProperty("messageType", last.type);
                lm.add("lastMessageBody", "TEXT".equals(last.type) ? last.body : null);
                lm.add("lastMessageTime", serverTime(last.time));
                lm.addProperty("lastMessageSn", last.sn);
                lm.addProperty("lastMessageSender", String.valueOf(last.senderId));
                JsonObject v = new JsonObject();
                v.addProperty("userId", friend.sid());
                v.addProperty("userName", friend.name);
                v.addProperty("userProfileImage", friend.profileImageUrl);
                v.addProperty("userStatus", "NORMAL");
                v.addProperty("userType", "PERSONAL");
                v.addProperty("mute", c.muted.contains(me.id));
                v.add("lastMessage", lm);
                v.addProperty("unreadCount", unread(me, c));
                a.add(v);
                lastUserId = friend.sid();
            }
            JsonObject o = new JsonObject();
            if (offset + limit < rows.size()) o.addProperty("next", offset + limit); else o.add("next", null);
            o.addProperty("lastUserId", lastUserId);
            o.add("directMessageUserList", a);
            o.addProperty("showUnfollowUser", true);
            o.addProperty("hasNewUnfollowMessage", newUnfollow);
            return o;
        });
        srv.get("/directMessage/getUnreadChatRoomCount", req -> {
            State.User me = me(req);
            int n = 0;
            for (Map.Entry<String, Conversation> e : conversations.entrySet()) {
                // unread messages are ones left for me, so the conversation has a message the list shows
                if (listedFriend(me, e) != null && unread(me, e.getValue()) > 0) n++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("unreadCount", n);
            return o;
        });
        srv.post("/directMessage/deleteMessage", req -> {
            State.User me = me(req);
            Conversation c = conv(me, UserHandlers.target(state, req.s("friendUserId")));
            int sn = req.body().get("chatSn").getAsInt();
            for (Dm m : c.messages) if (m.sn == sn) m.deletedFor.add(me.id);
            return null;
        });
        srv.post("/directMessage/deleteUser", req -> {
            State.User me = me(req);
            Conversation c = conv(me, UserHandlers.target(state, req.s("friendUserId")));
            c.hidden.add(me.id);
            for (Dm m : c.messages) m.deletedFor.add(me.id);
            return null;
        });
        srv.post("/directMessage/acceptUser", req -> {
            State.User me = me(req);
            conv(me, UserHandlers.target(state, req.s("friendUserId"))).accepted.add(me.id);
            return null;
        });
        // marks every conversation of one list (type MAIN or UNFOLLOW) read, as the app's "Mark all messages as read?"
        srv.post("/directMessage/ignoreAll", req -> {
            State.User me = me(req);
            boolean unfollowGroup = "UNFOLLOW".equals(req.s("type"));
            for (Map.Entry<String, Conversation> e : conversations.entrySet()) {
                String[] ids = e.getKey().split(":");
                long other = Long.parseLong(ids[0]) == me.id ? Long.parseLong(ids[1]) : Long.parseLong(ids[0]);
                State.User friend = state.users.get(other);
                Conversation c = e.getValue();
                if ((Long.parseLong(ids[0]) == me.id || Long.parseLong(ids[1]) == me.id) && friend != null
                        && isMain(me, friend, c) != unfollowGroup && !c.messages.isEmpty()) {
                    c.readSn.put(me.id, c.messages.get(c.messages.size() - 1).sn);
                }
            }
            state.changed();
            return null;
        });
        srv.get("/directMessage/setting", req -> {
            State.User me = me(req);
            JsonObject o = new JsonObject();
            o.addProperty("mute", conv(me, UserHandlers.target(state, req.q("friendUserId"))).muted.contains(me.id));
            return o;
        });
        srv.post("/directMessage/setting/update", req -> {
            State.User me = me(req);
            Conversation c = conv(me, UserHandlers.target(state, req.s("friendUserId")));
            if (req.body().get("mute").getAsBoolean()) c.muted.add(me.id); else c.muted.remove(me.id);
            JsonObject o = new JsonObject();
            o.addProperty("mute", c.muted.contains(me.id));
            return o;
        });
        // reports are kept for the operators of the real service; here they are only checked and accepted
        srv.post("/directMessage/reportUser", req -> {
            me(req);
            UserHandlers.target(state, req.s("friendUserId"));
            return null;
        });
        srv.post("/directMessage/reportMessage", req -> {
            me(req);
            UserHandlers.target(state, req.s("friendUserId"));
            return null;
        });
    }
}
