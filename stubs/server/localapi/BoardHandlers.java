/*
 * Local stand-in API server: the fan message board on each user's page (board/* paths; the room id
 * is the page owner's user id). Fans post comments and replies, like them and report them; the
 * owner turns the board on or off, deletes posts and clears the board.
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import localapi.LocalApiServer.ApiError;
import localapi.LocalApiServer.Req;

final class BoardHandlers {

    static final class Post {
        String id;
        long userId;
        String text;
        long createDate;
        long updateDate;
        final Set<Long> likes = new LinkedHashSet<>();
        /** Replies of a comment, oldest first (empty for a reply). */
        final List<Post> replies = new ArrayList<>();
    }

    static final class Room {
        final long ownerId;
        boolean useChat = true;
        boolean unread;
        /** Comments, oldest first. */
        final List<Post> comments = new ArrayList<>();

        Room(long ownerId) {
            this.ownerId = ownerId;
        }
    }

    private final LocalApiServer srv;
    private final State state;
    private final Map<Long, Room> rooms = new HashMap<>();
    private long nextPostId = 1;

    BoardHandlers(LocalApiServer srv) {
        this.srv = srv;
        this.state = srv.state;
    }

    void register() {
        srv.get("/board/setting/get", req -> {
            Room r = room(req.q("roomId"));
            JsonObject setting = new JsonObject();
            setting.addProperty("roomId", String.valueOf(r.ownerId));
            setting.addProperty("useChat", r.useChat);
            setting.addProperty("activated", r.useChat);
            setting.addProperty("unread", r.unread);
            JsonObject o = new JsonObject();
            o.add("roomSetting", setting);
            o.add("userPenalty", null);
            return o;
        });
        srv.get("/board/setting/read", req -> {
            Room r = room(req.q("roomId"));
            State.User me = state.userOfToken(req.token);
            if (me != null && me.id == r.ownerId) r.unread = false;
            return null;
        });
        srv.post("/board/setting/update", req -> {
            Room r = ownRoom(req);
            if (req.body().has("useChat")) r.useChat = req.body().get("useChat").getAsBoolean();
            state.changed();
            return null;
        });
        srv.get("/board/user/relation", req -> {
            Room r = room(req.q("roomId"));
            State.User me = state.userOfToken(req.token);
            JsonObject o = new JsonObject();
            o.addProperty("roomId", String.valueOf(r.ownerId));
            o.addProperty("userId", me == null ? null : me.sid());
            o.addProperty("userType", type(r, me));
            return o;
        });
        srv.get("/board/comment/list", req -> {
            Room r = room(req.q("roomId"));
            return commentPage(r, state.userOfToken(req.token), req.q("commentId"), req.q("direction"),
                    UserHandlers.limit(req, 20), replyLimit(req));
        });
        srv.get("/board/comment/get", req -> {
            Room r = room(req.q("roomId"));
            Post c = comment(r, req.q("commentId"));
            State.User viewer = state.userOfToken(req.token);
            JsonArray list = new JsonArray();
            list.add(commentView(r, c, viewer, Integer.MAX_VALUE));
            JsonObject o = new JsonObject();
            o.addProperty("total", r.comments.size());
            o.addProperty("count", 1);
            o.addProperty("hasNext", false);
            o.addProperty("hasPrev", false);
            o.add("commentList", list);
            return o;
        });
        srv.post("/board/comment/create", req -> {
            Room r = room(req.s("roomId"));
            State.User me = UserHandlers.me(state, req);
            if (!r.useChat) throw new ApiError(403, "the board is closed");
            if (me.blocked.contains(r.ownerId) || state.users.get(r.ownerId).blocked.contains(me.id)) throw new ApiError(403, "blocked");
            Post c = post(me, req.s("text"));
            r.comments.add(c);
            if (me.id != r.ownerId) {
                r.unread = true;
                state.notify(state.users.get(r.ownerId), "CMS_PUSH_NOTIFICATION", me.name + " wrote on your board: " + c.text,
                        State.link("mypage/board/" + r.ownerId + "/comment/" + c.id), me.profileImageUrl);
            }
            state.changed();
            // the comments after the last one the app lists (cacheCommentId), the new one among them
            return commentPage(r, me, req.s("cacheCommentId"), "DOWN",
                    Integer.MAX_VALUE / 2, 3);
        });
        srv.post("/board/reply/create", req -> {
            Room r = room(req.s("roomId"));
            State.User me = UserHandlers.me(state, req);
            if (!r.useChat) throw new ApiError(403, "the board is closed");
            Post c = comment(r, req.s("commentId"));
            Post reply = post(me, req.s("text"));
            c.replies.add(reply);
            state.changed();
            // the replies after the last one the app lists (cacheReplyId), the new one among them
            return replyPage(c, me, req.s("cacheReplyId"), "DOWN", Integer.MAX_VALUE / 2);
        });
        srv.get("/board/reply/list", req -> {
            Room r = room(req.q("roomId"));
            Post c = comment(r, req.q("commentId"));
            return replyPage(c, state.userOfToken(req.token), req.q("replyId"), req.q("direction"), UserHandlers.limit(req, 20));
        });
        srv.post("/board/comment/delete", req -> {
            Room r = room(req.s("roomId"));
            State.User me = UserHandlers.me(state, req);
            Post c = comment(r, req.s("commentId"));
            if (c.userId != me.id && r.ownerId != me.id) throw new ApiError(403, "not your comment");
            r.comments.remove(c);
            state.changed();
            return null;
        });
        srv.post("/board/reply/delete", req -> {
            Room r = room(req.s("roomId"));
            State.User me = UserHandlers.me(state, req);
            Post c = comment(r, req.s("commentId"));
            Post reply = reply(c, req.s("replyId"));
            if (reply.userId != me.id && r.ownerId != me.id) throw new ApiError(403, "not your reply");
            c.replies.remove(reply);
            state.changed();
            return null;
        });
        srv.post("/board/comments/delete", req -> {
            Room r = ownRoom(req);
            JsonArray failed = new JsonArray();
            JsonElement ids = req.body().get("ids");
            if (ids != null && ids.isJsonArray()) {
                for (JsonElement e : ids.getAsJsonArray()) {
                    JsonObject id = e.getAsJsonObject();
                    String commentId = str(id, "commentId");
                    String replyId = str(id, "replyId");
                    Post c = find(r.comments, commentId);
                    Post reply = c == null || replyId == null ? null : find(c.replies, replyId);
                    if (c == null || (replyId != null && reply == null)) {
                        JsonObject f = new JsonObject();
                        f.addProperty("commentId", commentId);
                        f.addProperty("replyId", replyId);
                        failed.add(f);
                    } else if (reply != null) {
                        c.replies.remove(reply);
                    } else {
                        r.comments.remove(c);
                    }
                }
            }
            state.changed();
            JsonObject o = new JsonObject();
            o.add("failIds", failed);
            return o;
        });
        srv.post("/board/comment/clear", req -> {
            ownRoom(req).comments.clear();
            state.changed();
            return null;
        });
        srv.post("/board/comment/like/create", req -> like(req, false, true));
        srv.post("/board/comment/like/delete", req -> like(req, false, false));
        srv.post("/board/reply/like/create", req -> like(req, true, true));
        srv.post("/board/reply/like/delete", req -> like(req, true, false));
        srv.get("/board/comment/report", req -> {
            State.User me = UserHandlers.me(state, req);
            comment(room(req.q("roomId")), req.q("commentId"));
            state.reports.add(new String[] {"board-comment", me.sid(), req.q("commentId"), req.q("reason")});
            return null;
        });
        srv.get("/board/reply/report", req -> {
            State.User me = UserHandlers.me(state, req);
            reply(comment(room(req.q("roomId")), req.q("commentId")), req.q("replyId"));
            state.reports.add(new String[] {"board-reply", me.sid(), req.q("replyId"), req.q("reason")});
            return null;
        });
    }

    private Room room(String roomId) throws ApiError {
        State.User owner = UserHandlers.target(state, roomId);
        return rooms.computeIfAbsent(owner.id, Room::new);
    }

    private Room ownRoom(Req req) throws ApiError {
        State.User me = UserHandlers.me(state, req);
        Room r = room(req.s("roomId"));
        if (r.ownerId != me.id) throw new ApiError(403, "not your board");
        return r;
    }

    private Post post(State.User author, String text) throws ApiError {
        if (text == null || text.trim().isEmpty()) throw new ApiError(400, "empty text");
        Post p = new Post();
        p.id = String.valueOf(nextPostId++);
        p.userId = author.id;
        p.text = text;
        p.createDate = State.now();
        p.updateDate = p.createDate;
        return p;
    }

    private static Post find(List<Post> list, String id) {
        for (Post p : list) {
            if (p.id.equals(id)) return p;
        }
        return null;
    }

    private static Post comment(Room r, String id) throws ApiError {
        Post c = id == null ? null : find(r.comments, id);
        if (c == null) throw new ApiError(404, "no such comment: " + id);
        return c;
    }

    private static Post reply(Post c, String id) throws ApiError {
        Post p = id == null ? null : find(c.replies, id);
        if (p == null) throw new ApiError(404, "no such reply: " + id);
        return p;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int replyLimit(Req req) {
        try {
            return req.q("replyLimit") == null ? 3 : Integer.parseInt(req.q("replyLimit"));
        } catch (NumberFormatException e) {
            return 3;
        }
    }

    private String type(Room r, State.User u) {
        if (u == null) return "GUEST";
        if (u.id == r.ownerId) return "OWNER";
        return u.following.contains(r.ownerId) ? "FAN" : "GUEST";
    }

    private Object like(Req req, boolean onReply, boolean add) throws ApiError {
        State.User me = UserHandlers.me(state, req);
        Room r = room(req.s("roomId"));
        Post c = comment(r, req.s("commentId"));
        Post target = onReply ? reply(c, req.s("replyId")) : c;
        if (add) target.likes.add(me.id); else target.likes.remove(me.id);
        state.changed();
        JsonObject o = new JsonObject();
        o.addProperty("roomId", String.valueOf(r.ownerId));
        o.addProperty("commentId", c.id);
        o.addProperty("replyId", onReply ? target.id : null);
        o.addProperty("userId", me.sid());
        o.addProperty("likeSn", target.likes.size());
        o.add("recallInfos", new JsonArray());
        o.addProperty("type", add ? "LIKE" : "UNLIKE");
        o.addProperty("createDate", State.now());
        o.addProperty("updateDate", State.now());
        return o;
    }

    /**
     * A page of comments, oldest first as the board lists them. Without a pivot, the newest ones; DOWN
     * gives those after (newer than) the pivot comment, UP those before it.
     */
    private JsonObject commentPage(Room r, State.User viewer, String pivot, String direction, int limit, int replyLimit) {
        List<Post> all = r.comments;
        int from = Math.max(0, all.size() - limit);
        int to = all.size();
        Post p = pivot == null || pivot.isEmpty() ? null : find(all, pivot);
        if (p != null) {
            int at = all.indexOf(p);
            if ("UP".equals(direction)) {
                to = at;
                from = Math.max(0, to - limit);
            } else {
                from = at + 1;
                to = Math.min(all.size(), from + limit);
            }
        }
        JsonArray list = new JsonArray();
        for (Post c : all.subList(from, Math.max(from, to))) list.add(commentView(r, c, viewer, replyLimit));
        JsonObject o = new JsonObject();
        o.addProperty("total", all.size());
        o.addProperty("count", list.size());
        o.addProperty("hasNext", to < all.size());
        o.addProperty("hasPrev", from > 0);
        o.add("commentList", list);
        return o;
    }

    /** A page of a comment's replies, oldest first, after (DOWN) or before (UP) the pivot reply. */
    private JsonObject replyPage(Post c, State.User viewer, String pivot, String direction, int limit) {
        int from = 0;
        int to = c.replies.size();
        Post p = pivot == null || pivot.isEmpty() ? null : find(c.replies, pivot);
        if (p != null) {
            int at = c.replies.indexOf(p);
            if ("UP".equals(direction)) {
                to = at;
                from = Math.max(0, to - limit);
            } else {
                from = at + 1;
            }
        }
        to = Math.min(to, from + limit);
        JsonArray list = new JsonArray();
        for (Post reply : c.replies.subList(from, Math.max(from, to))) list.add(replyView(c, reply, viewer));
        JsonObject o = new JsonObject();
        o.addProperty("count", c.replies.size());
        o.addProperty("hasNext", to < c.replies.size());
        o.addProperty("hasPrev", from > 0);
        o.add("replyList", list);
        return o;
    }

    /** CommentViewContainer with its newest replyLimit replies. */
    private JsonObject commentView(Room r, Post c, State.User viewer, int replyLimit) {
        JsonArray replies = new JsonArray();
        int first = Math.max(0, c.replies.size() - replyLimit);
        for (Post reply : c.replies.subList(first, c.replies.size())) replies.add(replyView(c, reply, viewer));
        JsonObject rl = new JsonObject();
        rl.addProperty("count", c.replies.size());
        rl.addProperty("hasNext", false);
        rl.addProperty("hasPrev", first > 0);
        rl.add("replyList", replies);
        JsonObject o = new JsonObject();
        o.add("comment", postView(String.valueOf(r.ownerId), c.id, null, c));
        o.add("replies", rl);
        o.add("user", userView(r, c.userId));
        o.add("like", likeView(c, viewer));
        return o;
    }

    /** ReplyViewContainer. */
    private JsonObject replyView(Post comment, Post reply, State.User viewer) {
        Room r = null;
        for (Room room : rooms.values()) {
            if (room.comments.contains(comment)) r = room;
        }
        JsonObject o = new JsonObject();
        o.add("reply", postView(r == null ? null : String.valueOf(r.ownerId), comment.id, reply.id, reply));
        o.add("user", userView(r, reply.userId));
        o.add("like", likeView(reply, viewer));
        return o;
    }

    /** CommentView (for a comment or a reply). */
    private static JsonObject postView(String roomId, String commentId, String replyId, Post p) {
        JsonObject o = new JsonObject();
        o.addProperty("roomId", roomId);
        o.addProperty("commentId", commentId);
        o.addProperty("replyId", replyId);
        o.addProperty("userId", String.valueOf(p.userId));
        o.addProperty("text", p.text);
        o.add("recallInfos", new JsonArray());
        o.addProperty("hasNgWord", false);
        JsonObject blind = new JsonObject();
        blind.addProperty("blinded", false);
        blind.add("reason", null);
        o.add("blind", blind);
        o.addProperty("spam", false);
        o.addProperty("createDate", p.createDate);
        o.addProperty("updateDate", p.updateDate);
        return o;
    }

    /** The board's UserView of a poster. */
    private JsonObject userView(Room r, long userId) {
        State.User u = state.users.get(userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(userId));
        o.addProperty("name", u == null ? "" : u.name);
        o.addProperty("profileImageUrl", u == null ? "" : u.profileImageUrl);
        o.addProperty("userLevel", u == null ? 0 : Views.userLevel(u));
        o.addProperty("userStatus", u == null ? "DELETED" : "NORMAL");
        o.addProperty("type", r == null ? "GUEST" : type(r, u));
        o.addProperty("blocked", u != null && r != null && state.users.get(r.ownerId) != null
                && state.users.get(r.ownerId).blocked.contains(u.id));
        return o;
    }

    private static JsonObject likeView(Post p, State.User viewer) {
        JsonObject counter = new JsonObject();
        counter.addProperty("count", p.likes.size());
        JsonObject o = new JsonObject();
        o.add("likeCounter", counter);
        o.addProperty("liked", viewer != null && p.likes.contains(viewer.id));
        return o;
    }
}
