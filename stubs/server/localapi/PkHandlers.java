/*
 * Local stand-in API server: PK battles between two on-air streamers. A streamer invites another
 * streamer's stream (/pk/invite), the invitee accepts (/pk/accept) and the match is LIVE; each side
 * scores the coins of the gifts its stream receives while the match runs; closing the match (/pk/closeMatch) FINISHES it. Finished matches make each streamer's PK summary
 * (wins, losses, draws) and history.
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import localapi.LocalApiServer.ApiError;
import localapi.LocalApiServer.Req;

final class PkHandlers {

    private static final long DEFAULT_DURATION_SEC = 300;

    static final class Invitation {
        long id;
        long inviterStreamId;
        long inviteeStreamId;
        long duration;
        String rewardType;
        long expiresTime;
    }

    static final class Match {
        long id;
        long inviterStreamId;
        long inviteeStreamId;
        long inviterId;
        long inviteeId;
        long duration;
        String rewardType;
        String status = "LIVE";
        long startTime;
        long endTime;
        /** rubies each stream had when the match started */
        long inviterRubiesAtStart;
        long inviteeRubiesAtStart;
        long inviterPoint;
        long inviteePoint;
        long inviterRuby;
        long inviteeRuby;
    }

    private final LocalApiServer srv;
    private final State state;
    private final Map<Long, Invitation> invitations = new LinkedHashMap<>();
    private final Map<Long, Match> matches = new LinkedHashMap<>();
    private long nextId = 1;

    PkHandlers(LocalApiServer srv) {
        this.srv = srv;
        this.state = srv.state;
    }

    private State.Stream myLiveStream(State.User me) throws ApiError {
        State.Stream s = state.liveStreamOf(me.id);
        if (s == null) throw new ApiError(403, "not on air");
        return s;
    }

    private Match match(String id) throws ApiError {
        Match m = id == null ? null : matches.get(Long.parseLong(id));
        if (m == null) throw new ApiError(404, "no such PK match: " + id);
        return m;
    }

    /** The match's points so far (or final): the coins each stream received since the start. */
    private void score(Match m) {
        if (!"LIVE".equals(m.status)) return;
        m.inviterRuby = state.streams.get(m.inviterStreamId).rubyCount - m.inviterRubiesAtStart;
        m.inviteeRuby = state.streams.get(m.inviteeStreamId).rubyCount - m.inviteeRubiesAtStart;
        m.inviterPoint = m.inviterRuby;
        m.inviteePoint = m.inviteeRuby;
    }

    private JsonObject pkStream(State.Stream s) {
        State.User u = state.users.get(s.streamerId);
        JsonObject streamer = new JsonObject();
        streamer.addProperty("id", String.valueOf(u.id));
        streamer.addProperty("name", u.name);
        streamer.addProperty("profileImageUrl", u.profileImageUrl);
        JsonObject o = new JsonObject();
        o.addProperty("chatRoomUrl", srv.chat.roomUrl(s));
        o.addProperty("playUrl", Views.playUrl(srv, s));
        o.addProperty("rtmpPlayUrl", Views.rtmpPlayUrl(s));
        o.add("rtmpPlayUrlGuaranteedHost", null);
        o.addProperty("streamId", s.sid());
        o.add("streamer", streamer);
        o.addProperty("liveMode", "VIDEO");
        o.addProperty("coverImageUrl", u.profileImageUrl);
        return o;
    }

    private static JsonObject prop(long duration, String rewardType) {
        JsonObject o = new JsonObject();
        o.addProperty("duration", duration);
        o.addProperty("pkRewardType", rewardType);
        return o;
    }

    /** PKInfoView as the given stream sees it (pkStream: the other side). */
    private JsonObject info(Match m, long streamId) {
        score(m);
        boolean inviter = streamId == m.inviterStreamId;
        JsonObject o = new JsonObject();
        o.addProperty("pkMatchId", String.valueOf(m.id));
        o.addProperty("inviterStreamId", String.valueOf(m.inviterStreamId));
        o.add("pkStream", pkStream(state.streams.get(inviter ? m.inviteeStreamId : m.inviterStreamId)));
        o.addProperty("status", m.status);
        o.add("pkProp", prop(m.duration, m.rewardType));
        JsonObject game = new JsonObject();
        game.addProperty("inviterPoint", m.inviterPoint);
        game.addProperty("inviteePoint", m.inviteePoint);
        o.add("pkGameInfo", game);
        JsonObject result = new JsonObject();
        result.addProperty("inviterWinCount", "FINISHED".equals(m.status) && m.inviterPoint > m.inviteePoint ? 1 : 0);
        result.addProperty("inviteeWinCount", "FINISHED".equals(m.status) && m.inviteePoint > m.inviterPoint ? 1 : 0);
        o.add("pkPointResult", result);
        o.add("readyExpiresTime", null);
        o.addProperty("pkMatchStartTime", m.startTime);
        return o;
    }

    /** The finished matches of a streamer, newest first. */
    private List<Match> finishedOf(long userId) {
        List<Match> list = new ArrayList<>();
        for (Match m : matches.values()) {
            if ("FINISHED".equals(m.status) && (m.inviterId == userId || m.inviteeId == userId)) list.add(0, m);
        }
        return list;
    }

    void register() {
        srv.post("/pk/invite", req -> {
            State.User me = UserHandlers.me(state, req);
            State.Stream mine = myLiveStream(me);
            State.Stream target = state.stream(req.s("streamId"));
            if (target == null || !target.onAir()) throw new ApiError(404, "the stream is not on air");
            if (target.streamerId == me.id) throw new ApiError(400, "cannot invite yourself");
            Invitation inv = new Invitation();
            inv.id = nextId++;
            inv.inviterStreamId = mine.id;
            inv.inviteeStreamId = target.id;
            inv.duration = req.body().has("duration") && !req.body().get("duration").isJsonNull()
                    ? req.body().get("duration").getAsLong() : DEFAULT_DURATION_SEC;
            inv.rewardType = req.s("pkRewardType") == null ? "INDIVIDUAL" : req.s("pkRewardType");
            inv.expiresTime = State.now() + 30_000;
            invitations.put(inv.id, inv);
            JsonObject o = new JsonObject();
            o.addProperty("expiresTime", inv.expiresTime);
            o.addProperty("currentTime", State.now());
            o.addProperty("pkInvitationId", inv.id);
            o.addProperty("receivePK", true);
            o.add("streamer", Views.streamer(state, state.users.get(target.streamerId), me, Views.Kind.TINY));
            return o;
        });
        srv.post("/pk/accept", req -> {
            State.User me = UserHandlers.me(state, req);
            Invitation inv = invitations.remove(req.body().get("pkInvitationId").getAsLong());
            if (inv == null || inv.expiresTime < State.now()) throw new ApiError(404, "no such invitation");
            State.Stream invitee = state.streams.get(inv.inviteeStreamId);
            State.Stream inviter = state.streams.get(inv.inviterStreamId);
            if (invitee.streamerId != me.id) throw new ApiError(403, "not invited");
            if (!invitee.onAir() || !inviter.onAir()) throw new ApiError(404, "the stream is not on air");
            Match m = new Match();
            m.id = nextId++;
            m.inviterStreamId = inviter.id;
            m.inviteeStreamId = invitee.id;
            m.inviterId = inviter.streamerId;
            m.inviteeId = invitee.streamerId;
            m.duration = inv.duration;
            m.rewardType = inv.rewardType;
            m.startTime = State.now();
            m.inviterRubiesAtStart = inviter.rubyCount;
            m.inviteeRubiesAtStart = invitee.rubyCount;
            matches.put(m.id, m);
            return info(m, invitee.id);
        });
        srv.get("/pk/getInfo", req -> {
            Match m = match(req.q("pkMatchId"));
            return info(m, Long.parseLong(req.q("streamId")));
        });
        srv.post("/pk/closeMatch", req -> {
            State.User me = UserHandlers.me(state, req);
            Match m = match(req.s("pkMatchId"));
            if (m.inviterId != me.id && m.inviteeId != me.id) throw new ApiError(403, "not your match");
            score(m);
            m.status = "FINISHED";
            m.endTime = State.now();
            return null;
        });
        srv.get("/pk/getUserPKSummary", req -> {
            State.User u = req.q("streamerId") == null ? UserHandlers.me(state, req) : UserHandlers.target(state, req.q("streamerId"));
            int win = 0, lose = 0, draw = 0;
            for (Match m : finishedOf(u.id)) {
                long own = m.inviterId == u.id ? m.inviterPoint : m.inviteePoint;
                long other = m.inviterId == u.id ? m.inviteePoint : m.inviterPoint;
                if (own > other) win++; else if (own < other) lose++; else draw++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("drawCount", draw);
            o.addProperty("loseCount", lose);
            o.addProperty("winCount", win);
            return o;
        });
        srv.get("/pk/getUserPKHistory", req -> {
            State.User u = req.q("streamerId") == null ? UserHandlers.me(state, req) : UserHandlers.target(state, req.q("streamerId"));
            State.User viewer = state.userOfToken(req.token);
            JsonArray data = new JsonArray();
            for (Match m : finishedOf(u.id)) {
                boolean inviter = m.inviterId == u.id;
                JsonObject h = new JsonObject();
                h.addProperty("pkGameEndTime", m.endTime);
                h.add("opponentStreamer", Views.streamer(state, state.users.get(inviter ? m.inviteeId : m.inviterId), viewer, Views.Kind.STREAMER));
                h.addProperty("opponentPoint", inviter ? m.inviteePoint : m.inviterPoint);
                h.addProperty("opponentRuby", inviter ? m.inviteeRuby : m.inviterRuby);
                h.addProperty("ownerPoint", inviter ? m.inviterPoint : m.inviteePoint);
                h.addProperty("ownerRuby", inviter ? m.inviterRuby : m.inviteeRuby);
                h.add("pkProp", prop(m.duration, m.rewardType));
                data.add(h);
            }
            int limit = req.q("pageSize") == null ? 10 : Integer.parseInt(req.q("pageSize"));
            return Views.page(data, Views.offset(req.q("next")), limit);
        });
    }
}
