/*
 * Local stand-in API server: guest calls. The streamer of an on-air stream invites viewers into the
 * broadcast, each to a free guest slot (four); an invitation waits a minute for the viewer, who accepts
 * or rejects it; the streamer cancels it, or ends an accepted guest call. getInfo lists the
 * invitations with their status, getPlayInfo the viewers invited and the guests on air.
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localapi.LocalApiServer.ApiError;
import localapi.LocalApiServer.Req;

final class GuestStreamHandlers {

    static final int SLOTS = 4;
    static final long INVITATION_MILLIS = 60_000L;

    /** One viewer invited into a stream. */
    static final class Invitation {
        long viewerId;
        int slotId;
        long createdTime;
        /** INVITE, ACCEPT, CANCEL, REJECT, FINISHED (GuestStreamInvitationView.Status) */
        String status = "INVITE";

        /** An invitation still waiting, or a guest on air: it holds its slot. */
        boolean holdsSlot() {
            return "ACCEPT".equals(status) || ("INVITE".equals(status) && State.now() < createdTime + INVITATION_MILLIS);
        }
    }

    private final LocalApiServer srv;
    private final State state;
    /** Invitations by stream id, in the order sent. */
    private final Map<Long, List<Invitation>> byStream = new HashMap<>();

    GuestStreamHandlers(LocalApiServer srv) {
        this.srv = srv;
        this.state = srv.state;
    }

    private List<Invitation> of(State.Stream s) {
        return byStream.computeIfAbsent(s.id, k -> new ArrayList<>());
    }

    private Invitation holding(State.Stream s, long viewerId) {
        for (Invitation i : of(s)) {
            if (i.viewerId == viewerId && i.holdsSlot()) return i;
        }
        return null;
    }

    private State.Stream myOnAirStream(Req req, String streamId) throws ApiError {
        State.User me = UserHandlers.me(state, req);
        State.Stream s = state.stream(streamId);
        if (s == null || s.streamerId != me.id) throw new ApiError(403, "not your stream");
        if (!s.onAir()) throw new ApiError(400, "the stream is not on air");
        return s;
    }

    private State.Stream onAirStream(String streamId) throws ApiError {
        State.Stream s = state.stream(streamId);
        if (s == null || !s.onAir()) throw new ApiError(404, "the stream is not on air");
        return s;
    }

    private static JsonObject time(Invitation i) {
        return Views.serverTime(i.createdTime, i.createdTime + INVITATION_MILLIS);
    }

    /** GuestStreamPlayInfoView: who is invited (waiting) and who is on air as a guest. */
    private JsonObject playInfo(State.Stream s) {
        JsonArray inviting = new JsonArray();
        JsonArray players = new JsonArray();
        for (Invitation i : of(s)) {
            if (!i.holdsSlot()) continue;
            State.User v = state.users.get(i.viewerId);
            JsonObject o = new JsonObject();
            o.addProperty("slotId", i.slotId);
            if ("INVITE".equals(i.status)) {
                o.add("viewer", Views.userTiny(v));
                o.add("timeInfo", time(i));
                inviting.add(o);
            } else {
                o.add("streamer", Views.streamer(state, v, null, Views.Kind.TINY));
                o.add("rtmpPlayUrl", null);
                o.addProperty("status", "ON_AIR");
                players.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("invitingList", inviting);
        o.add("playerList", players);
        o.add("recorder", null);
        return o;
    }

    void register() {
        srv.post("/guestStream/sendInvitation", req -> {
            State.Stream s = myOnAirStream(req, req.s("streamId"));
            State.User viewer = state.users.get(Long.parseLong(req.s("targetUserId")));
            if (viewer == null) throw new ApiError(404, "no such user");
            if (viewer.id == s.streamerId) throw new ApiError(400, "the streamer is no guest");
            if (holding(s, viewer.id) != null) throw new ApiError(409, "already invited");
            boolean[] taken = new boolean[SLOTS + 1];
            for (Invitation i : of(s)) {
                if (i.holdsSlot()) taken[i.slotId] = true;
            }
            int slot = 1;
            while (slot <= SLOTS && taken[slot]) slot++;
            if (slot > SLOTS) throw new ApiError(429, "all guest slots are taken");
            Invitation i = new Invitation();
            i.viewerId = viewer.id;
            i.slotId = slot;
            i.createdTime = State.now();
            of(s).add(i);
            return playInfo(s);
        });
        srv.post("/guestStream/cancelInvitation", req -> {
            State.Stream s = myOnAirStream(req, req.s("streamId"));
            Invitation i = holding(s, Long.parseLong(req.s("targetUserId")));
            if (i == null || !"INVITE".equals(i.status)) throw new ApiError(404, "no open invitation");
            i.status = "CANCEL";
            return null;
        });
        srv.post("/guestStream/end", req -> {
            State.Stream s = myOnAirStream(req, req.s("streamId"));
            Invitation i = holding(s, Long.parseLong(req.s("targetUserId")));
            if (i == null || !"ACCEPT".equals(i.status)) throw new ApiError(404, "no such guest");
            i.status = "FINISHED";
            return null;
        });
        srv.post("/guestStream/acceptInvitation", req -> {
            State.User me = UserHandlers.me(state, req);
            State.Stream s = onAirStream(req.s("streamId"));
            Invitation i = holding(s, me.id);
            if (i == null || !"INVITE".equals(i.status)) throw new ApiError(404, "no open invitation");
            i.status = "ACCEPT";
            return playInfo(s);
        });
        srv.post("/guestStream/rejectInvitation", req -> {
            State.User me = UserHandlers.me(state, req);
            State.Stream s = onAirStream(req.s("streamId"));
            Invitation i = holding(s, me.id);
            if (i == null || !"INVITE".equals(i.status)) throw new ApiError(404, "no open invitation");
            i.status = "REJECT";
            return null;
        });
        srv.get("/guestStream/getPlayInfo", req -> playInfo(onAirStream(req.q("streamId"))));
        srv.get("/guestStream/getInfo", req -> {
            State.User me = UserHandlers.me(state, req);
            State.Stream s = myOnAirStream(req, req.q("streamId"));
            JsonArray list = new JsonArray();
            for (Invitation i : of(s)) {
                JsonObject o = new JsonObject();
                o.addProperty("slotId", i.slotId);
                o.addProperty("status", "INVITE".equals(i.status) && !i.holdsSlot() ? "CANCEL" : i.status);
                o.add("viewer", Views.streamer(state, state.users.get(i.viewerId), me, Views.Kind.STREAMER));
                o.add("timeInfo", time(i));
                o.addProperty("applicant", false);
                list.add(o);
            }
            JsonObject o = new JsonObject();
            o.addProperty("applicant", "ALLOW");
            o.add("invitationList", list);
            o.add("applicantViewList", new JsonArray());
            return o;
        });
    }
}
