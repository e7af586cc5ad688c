/*
 * Local stand-in API server: PK matchmaking between streamers on air. A streamer takes PK requests or
 * not (changeConfig); invites another on-air streamer (picked from getOnAirStreamers, or one that
 * findRandom gives) with one open invitation at a time, which expires after a minute; the sender
 * cancels it, the invitee rejects it. getRequestInfo tells a streamer's own open invitation.
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import localapi.LocalApiServer.ApiError;
import localapi.LocalApiServer.Req;

final class PkHandlers {

    static final long INVITATION_MILLIS = 60_000L;

    /** An invitation from one on-air stream to another. */
    static final class Invitation {
        long id;
        long fromUserId;
        long fromStreamId;
        long toUserId;
        long toStreamId;
        Long duration;
        String rewardType;
        long createdTime;
        long expiresTime;
        /** OPEN, CANCELLED, REJECTED */
        String status = "OPEN";

        boolean open() {
            return "OPEN".equals(status) && State.now() < expiresTime;
        }
    }

    private final LocalApiServer srv;
    private final State state;
    private final Map<Long, Invitation> invitations = new LinkedHashMap<>();
    /** Users who turned PK requests off. */
    private final Set<Long> refusing = new HashSet<>();
    private long nextInvitationId = 9001;

    PkHandlers(LocalApiServer srv) {
        this.srv = srv;
        this.state = srv.state;
    }

    private Invitation openSentBy(long userId) {
        for (Invitation i : invitations.values()) {
            if (i.fromUserId == userId && i.open()) return i;
        }
        return null;
    }

    private boolean busy(long userId) {
        for (Invitation i : invitations.values()) {
            if ((i.fromUserId == userId || i.toUserId == userId) && i.open()) return true;
        }
        return false;
    }

    /** Streamers on air, other than me, who take PK requests. */
    private JsonArray candidates(State.User me) {
        JsonArray a = new JsonArray();
        for (State.Stream s : state.liveStreams()) {
            State.User u = state.users.get(s.streamerId);
            if (u == null || u.id == me.id || refusing.contains(u.id) || !"PUBLIC".equals(s.accessPolicy)) continue;
            a.add(Views.streamer(state, u, me, Views.Kind.STREAMER));
        }
        return a;
    }

    private Invitation invitation(Req req) throws ApiError {
        Invitation i = invitations.get(req.body().get("pkInvitationId").getAsLong());
        if (i == null) throw new ApiError(404, "no such invitation");
        if (!i.open()) throw new ApiError(400, "the invitation is over");
        return i;
    }

    /** PKInvitationView of my open invitation, or of none. */
    private JsonObject view(State.User me, Invitation i) {
        JsonObject o = new JsonObject();
        o.addProperty("expiresTime", i == null ? null : i.expiresTime);
        o.addProperty("currentTime", State.now());
        o.addProperty("pkInvitationId", i == null ? null : i.id);
        o.addProperty("receivePK", !refusing.contains(me.id));
        o.add("streamer", i == null ? null : Views.streamer(state, state.users.get(i.toUserId), me, Views.Kind.TINY));
        return o;
    }

    void register() {
        srv.post("/pk/changeConfig", req -> {
            State.User me = UserHandlers.me(state, req);
            if (req.body().get("receivePK").getAsBoolean()) refusing.remove(me.id);
            else refusing.add(me.id);
            return null;
        });
        srv.get("/pk/getRequestInfo", req -> {
            State.User me = UserHandlers.me(state, req);
            return view(me, openSentBy(me.id));
        });
        srv.get("/pk/getOnAirStreamers", req -> candidates(UserHandlers.me(state, req)));
        srv.get("/pk/findRandom", req -> {
            State.User me = UserHandlers.me(state, req);
            for (com.google.gson.JsonElement e : candidates(me)) {
                if (!busy(Long.parseLong(e.getAsJsonObject().get("id").getAsString()))) return e;
            }
            return null;
        });
        srv.post("/pk/invite", req -> {
            State.User me = UserHandlers.me(state, req);
            State.Stream mine = state.liveStreamOf(me.id);
            if (mine == null) throw new ApiError(400, "you are not on air");
            State.Stream target = state.stream(req.s("streamId"));
            if (target == null || !target.onAir()) throw new ApiError(404, "the stream is not on air");
            if (target.streamerId == me.id || refusing.contains(target.streamerId)) throw new ApiError(403, "no PK with this streamer");
            if (busy(me.id) || busy(target.streamerId)) throw new ApiError(409, "an invitation is open");
            Invitation i = new Invitation();
            i.id = nextInvitationId++;
            i.fromUserId = me.id;
            i.fromStreamId = mine.id;
            i.toUserId = target.streamerId;
            i.toStreamId = target.id;
            i.duration = req.body().has("duration") && !req.body().get("duration").isJsonNull()
                    ? req.body().get("duration").getAsLong() : null;
            i.rewardType = req.s("pkRewardType");
            i.createdTime = State.now();
            i.expiresTime = i.createdTime + INVITATION_MILLIS;
            invitations.put(i.id, i);
            return view(me, i);
        });
        srv.post("/pk/cancel", req -> {
            State.User me = UserHandlers.me(state, req);
            Invitation i = invitation(req);
            if (i.fromUserId != me.id) throw new ApiError(403, "not your invitation");
            i.status = "CANCELLED";
            return null;
        });
        srv.post("/pk/reject", req -> {
            State.User me = UserHandlers.me(state, req);
            Invitation i = invitation(req);
            if (i.toUserId != me.id) throw new ApiError(403, "not an invitation to you");
            i.status = "REJECTED";
            return null;
        });
    }
}
