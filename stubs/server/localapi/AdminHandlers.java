/*
 * Local stand-in API server: stream admins. The streamer of a stream makes a viewer an admin of the
 * streamer's streams or takes it back, and blocks or unblocks a viewer (the streamer's block list,
 * which the chat socket refuses). An admin's chat messages carry isStreamAdmin; getManageInfo tells the
 * streamer where a user stands.
 */
package localapi;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import localapi.LocalApiServer.ApiError;
import localapi.LocalApiServer.Req;

final class AdminHandlers {

    private final State state;
    /** Streamer id to the ids of the streamer's admins. */
    private final Map<Long, Set<Long>> admins = new HashMap<>();

    AdminHandlers(LocalApiServer srv) {
        this.state = srv.state;
    }

    boolean isAdmin(long streamerId, long userId) {
        synchronized (state) {
            Set<Long> set = admins.get(streamerId);
            return set != null && set.contains(userId);
        }
    }

    /** {streamer, user} of a StreamAdminRequest sent by the stream's streamer. */
    private State.User[] parties(Req req) throws ApiError {
        State.User me = UserHandlers.me(state, req);
        State.Stream s = state.stream(req.s("streamId"));
        if (s == null || s.streamerId != me.id) throw new ApiError(403, "not your stream");
        State.User user = req.s("userId") == null ? null : state.users.get(Long.parseLong(req.s("userId")));
        if (user == null) throw new ApiError(404, "no such user");
        if (user.id == me.id) throw new ApiError(400, "the streamer");
        return new State.User[] {me, user};
    }

    void register(LocalApiServer srv) {
        srv.get("/streamer/getManageInfo", req -> {
            // what the streamer of the stream may do to the user: the streamer's admins and the blocks either way
            State.User me = UserHandlers.me(state, req);
            State.Stream s = state.stream(req.q("streamId"));
            if (s == null || s.streamerId != me.id) throw new ApiError(403, "not your stream");
            State.User user = req.q("userId") == null ? null : state.users.get(Long.parseLong(req.q("userId")));
            if (user == null) throw new ApiError(404, "no such user");
            com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
            for (Long id : admins.getOrDefault(me.id, new LinkedHashSet<>())) ids.add(String.valueOf(id));
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            o.add("streamAdminIdList", ids);
            o.addProperty("blockedByStreamer", me.blocked.contains(user.id));
            o.addProperty("blockingStreamer", user.blocked.contains(me.id));
            return o;
        });
        srv.get("/user/getManageInfo", req -> {
            // what the viewer may do to a user seen in the stream: the stream's admins, and whether the viewer blocks the user
            State.User me = UserHandlers.me(state, req);
            State.Stream s = state.stream(req.q("streamId"));
            State.User user = state.user(req.q("userId"));
            if (user == null) throw new ApiError(404, "no such user");
            com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
            if (s != null) {
                for (Long id : admins.getOrDefault(s.streamerId, new LinkedHashSet<>())) ids.add(String.valueOf(id));
            }
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            o.add("streamAdminIdList", ids);
            o.addProperty("blocking", me.blocked.contains(user.id));
            return o;
        });
        srv.post("/stream/admin/register", req -> {
            State.User[] p = parties(req);
            admins.computeIfAbsent(p[0].id, k -> new LinkedHashSet<>()).add(p[1].id);
            return null;
        });
        srv.post("/stream/admin/remove", req -> {
            State.User[] p = parties(req);
            Set<Long> set = admins.get(p[0].id);
            if (set != null) set.remove(p[1].id);
            return null;
        });
        srv.post("/stream/admin/block", req -> {
            State.User[] p = parties(req);
            p[0].blocked.add(p[1].id);
            return null;
        });
        srv.post("/stream/admin/unblock", req -> {
            State.User[] p = parties(req);
            p[0].blocked.remove(p[1].id);
            return null;
        });
    }
}
