/*
 * Local stand-in API server: PK between streamers on air. A streamer takes PK requests or not
 * (changeConfig); invites another on-air streamer (picked from getOnAirStreamers, or one that findRandom
 * gives) with one open invitation at a time (a streamer may receive several), which expires after a minute; the
 * sender cancels it, the invitee rejects or accepts it (getRequestInfo tells a streamer's own open invitation). The other streamer's
 * recorder hears each step in its stream's chat room (sendPKInvitation, cancelPKInvitation to the invitee;
 * acceptPKInvitation, rejectPKInvitation to the inviter; sendPKGameInvitation for a rematch). An accepted
 * invitation makes a READY match, which waits (until its readyExpiresTime) for both recorders to play the other
 * side and say so (/pk/ready); then its game goes LIVE: each side scores the coins of the gifts its stream
 * receives while the game runs. The game ends on its clock, or when a streamer closes it (/pk/closeMatch), into
 * the match's BREAK_TIME; closing it then, or the break running out, FINISHES the match (closing drops a match
 * never started). The games of finished matches make each streamer's PK summary (wins, losses, draws) and history,
 * and the PK score ranking (the points scored in them). Both streams' chat rooms hear the game start (startPKGame,
 * restartPKGame for a rematch's), each change of its points by a gift or an item (updatePKGamePoint), its end (endPKGame)
 * and the match's end (endPKMatch); during the game a viewer
 * buys its item box (/pk/purchasePKGameItem) with coins, which count for the stream's side like a gift; the box's item
 * applies to the game for that side and both rooms hear it (applyPKGameItem). /pk/getRanking ranks a
 * side's supporters in the game. In the break
 * each side may ask for a rematch (/pk/rematch): once both have, the match's next game starts.
 * The home Battles tab lists the matches running (the one with the most points as the best game); a stream's
 * status and play info name the match it plays in (pkMatchId), and the stream lists mark it (ongoingPK).
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import localapi.LocalApiServer.ApiError;
import localapi.LocalApiServer.Req;

final class PkHandlers {

    static final long INVITATION_MILLIS = 60_000L;
    /** How long an accepted match waits for both players to be ready. */
    static final long READY_MILLIS = 30_000L;
    /** How long the break after a game waits for a rematch before the match ends. */
    static final long BREAK_MILLIS = 60_000L;
    /** A battle's length when the invitation names none, in milliseconds as the app's PKProp counts it. */
    private static final long DEFAULT_DURATION_MILLIS = 300_000L;
    /** Coins the game's item box costs. */
    static final int ITEM_BOX_PRICE = 30;
    /** The items the box gives, in turn, and how long each lasts (the app's PkItem ids and durations). */
    private static final String[] ITEMS = {"pk_down_size_bomb", "pk_blur_bomb", "pk_double_point", "pk_collect_point"};
    private static final long[] ITEM_MILLIS = {15_000L, 15_000L, 15_000L, 5_000L};

    /** An invitation from one on-air stream to another. */
    static final class Invitation {
        long id;
        long fromUserId;
        long fromStreamId;
        long toUserId;
        long toStreamId;
        long duration;
        String rewardType;
        long createdTime;
        long expiresTime;
        /** OPEN, CANCELLED, REJECTED, ACCEPTED */
        String status = "OPEN";

        boolean open() {
            return "OPEN".equals(status) && State.now() < expiresTime;
        }
    }

    static final class Match {
        long id;
        long inviterStreamId;
        long inviteeStreamId;
        long inviterId;
        long inviteeId;
        long duration;
        String rewardType;
        /** READY, LIVE, BREAK_TIME, FINISHED */
        String status = "READY";
        long readyExpiresTime;
        /** the match's creation, then its game's start */
        long startTime;
        /** the end of its last game */
        long endTime;
        int roundNo = 1;
        /** the games each side won */
        int inviterWins;
        int inviteeWins;
        /** rubies each stream had when the match started */
        long inviterRubiesAtStart;
        long inviteeRubiesAtStart;
        long inviterPoint;
        long inviteePoint;
        long inviterRuby;
        long inviteeRuby;
        /** the streamers whose players are ready (/pk/ready), and who asked for a rematch */
        final Set<Long> ready = new HashSet<>();
        final Set<Long> rematchBy = new HashSet<>();
        /** the item applied last in the running game (AppliedPKGameItemView), and the boxes bought in the match */
        JsonObject appliedItem;
        int boxesBought;
        /** the match's ended games, oldest first */
        final List<Game> games = new ArrayList<>();
    }

    /** An ended game of a match: its end, and each side's points and coins. */
    static final class Game {
        long endTime;
        long inviterPoint;
        long inviteePoint;
        long inviterRuby;
        long inviteeRuby;
    }

    private final LocalApiServer srv;
    private final State state;
    private final Map<Long, Invitation> invitations = new LinkedHashMap<>();
    /** Users who turned PK requests off. */
    private final Set<Long> refusing = new HashSet<>();
    final Map<Long, Match> matches = new LinkedHashMap<>();
    private long nextInvitationId = 9001;
    private long nextMatchId = 1;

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

    /** Whether the streamer is in a LIVE match. */
    private boolean live(long userId) {
        tick();
        for (Match m : matches.values()) {
            if ("LIVE".equals(m.status) && (m.inviterId == userId || m.inviteeId == userId)) return true;
        }
        return false;
    }

    /** The id of the match a stream plays in (its game LIVE or in its break), or null. */
    String liveMatchId(long streamId) {
        tick();
        for (Match m : matches.values()) {
            if (("LIVE".equals(m.status) || "BREAK_TIME".equals(m.status))
                    && (m.inviterStreamId == streamId || m.inviteeStreamId == streamId)) {
                return String.valueOf(m.id);
            }
        }
        return null;
    }

    private boolean busy(long userId) {
        for (Invitation i : invitations.values()) {
            if ((i.fromUserId == userId || i.toUserId == userId) && i.open()) return true;
        }
        return false;
    }

    /** Streamers on air, other than me, who take PK requests; with following, only those I follow. */
    private JsonArray candidates(State.User me, boolean following) {
        JsonArray a = new JsonArray();
        for (State.Stream s : state.liveStreams()) {
            State.User u = state.users.get(s.streamerId);
            if (u == null || u.id == me.id || refusing.contains(u.id) || !"PUBLIC".equals(s.accessPolicy)) continue;
            if (following && !me.following.contains(u.id)) continue;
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

    private Match match(String id) throws ApiError {
        tick();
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
        o.addProperty("coverImageUrl", s.coverImageUrl());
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
        game.addProperty("pkGameId", String.valueOf(m.id));
        game.addProperty("roundNo", m.roundNo);
        game.add("pkPoint", point(m));
        JsonObject box = new JsonObject();
        box.addProperty("price", ITEM_BOX_PRICE);
        box.addProperty("purchasableDuration", m.duration);
        box.addProperty("initialDuration", 0);
        JsonArray intervals = new JsonArray();
        intervals.add(m.duration); // one box, open for the whole game
        box.add("openBoxIntervalList", intervals);
        game.add("pkRandomBoxProp", box);
        game.add("appliedPKGameItem", m.appliedItem);
        game.add("pkTimeInfo", "READY".equals(m.status) ? null : Views.serverTime(m.startTime, m.startTime + m.duration));
        o.add("pkGameInfo", game);
        JsonObject result = new JsonObject();
        result.addProperty("inviterWinCount", m.inviterWins);
        result.addProperty("inviteeWinCount", m.inviteeWins);
        o.add("pkPointResult", result);
        o.addProperty("readyExpiresTime", "READY".equals(m.status) ? m.readyExpiresTime : null);
        o.addProperty("pkMatchStartTime", m.startTime);
        return o;
    }

    private static JsonObject point(Match m) {
        JsonObject p = new JsonObject();
        p.addProperty("inviterPoint", m.inviterPoint);
        p.addProperty("inviterRubyCount", m.inviterRuby);
        p.addProperty("inviteePoint", m.inviteePoint);
        p.addProperty("inviteeRubyCount", m.inviteeRuby);
        return p;
    }

    /**
     * Tells both streams' chat rooms of the match: startPKGame with each side's PKInfoView, restartPKGame with its
     * game's, updatePKGamePoint with its points, endPKGame with the game's result, or endPKMatch.
     */
    private void tellRooms(Match m, String type) {
        for (long streamId : new long[] {m.inviterStreamId, m.inviteeStreamId}) {
            JsonObject d = new JsonObject();
            if ("startPKGame".equals(type)) {
                d.add("pkInfo", info(m, streamId));
            } else if ("restartPKGame".equals(type)) {
                d.add("pkGameInfo", info(m, streamId).get("pkGameInfo"));
            } else if ("updatePKGamePoint".equals(type)) {
                d.add("pkPoint", point(m));
            } else if ("endPKGame".equals(type)) {
                JsonObject result = new JsonObject();
                result.add("pkPoint", point(m));
                result.add("pkPointResult", info(m, streamId).get("pkPointResult"));
                result.add("inviterTopFanList", new JsonArray());
                result.add("inviteeTopFanList", new JsonArray());
                result.addProperty("loserRubyCount", 0);
                d.add("pkGameResult", result);
            }
            d.addProperty("sentAt", State.now() / 1000);
            srv.chat.broadcast(streamId, type, d);
        }
    }

    /** PKInvitationInfo of an invitation, as the chat payloads carry it. */
    private static JsonObject invitationInfo(Invitation i) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i.id);
        o.add("pkProp", prop(i.duration, i.rewardType));
        o.addProperty("expiresTime", i.expiresTime);
        o.addProperty("currentTime", State.now());
        return o;
    }

    /** Tells the streamer of a stream, in its chat room, of a PK request step that the sender took. */
    private void tellStreamer(long streamId, State.User sender, String type, JsonObject d) {
        d.add("user", Views.chatUser(sender, false));
        d.addProperty("sentAt", State.now() / 1000);
        State.Stream s = state.streams.get(streamId);
        srv.chat.tell(streamId, s.streamerId, type, d);
    }

    /** The finished matches of a streamer, newest first. */
    private List<Match> finishedOf(long userId) {
        tick();
        List<Match> list = new ArrayList<>();
        for (Match m : matches.values()) {
            if ("FINISHED".equals(m.status) && (m.inviterId == userId || m.inviteeId == userId)) list.add(0, m);
        }
        return list;
    }

    /** A new READY match between two on-air streams. */
    private Match start(State.Stream inviter, State.Stream invitee, long duration, String rewardType) {
        Match m = new Match();
        m.id = nextMatchId++;
        m.inviterStreamId = inviter.id;
        m.inviteeStreamId = invitee.id;
        m.inviterId = inviter.streamerId;
        m.inviteeId = invitee.streamerId;
        m.duration = duration;
        m.rewardType = rewardType;
        m.startTime = State.now();
        m.readyExpiresTime = m.startTime + READY_MILLIS;
        matches.put(m.id, m);
        return m;
    }

    /** The match's next game starts: its points count from now, and both streams' rooms hear it (type). */
    private void go(Match m, String type) {
        m.status = "LIVE";
        if ("restartPKGame".equals(type)) m.roundNo++;
        m.startTime = State.now();
        m.endTime = 0;
        m.appliedItem = null;
        m.inviterRubiesAtStart = state.streams.get(m.inviterStreamId).rubyCount;
        m.inviteeRubiesAtStart = state.streams.get(m.inviteeStreamId).rubyCount;
        tellRooms(m, type);
    }

    /** The LIVE game ends (at the given time) into the match's break: the winner's count grows, both rooms hear it. */
    private void endGame(Match m, long time) {
        score(m);
        m.status = "BREAK_TIME";
        m.endTime = time;
        if (m.inviterPoint > m.inviteePoint) m.inviterWins++;
        if (m.inviteePoint > m.inviterPoint) m.inviteeWins++;
        Game g = new Game();
        g.endTime = time;
        g.inviterPoint = m.inviterPoint;
        g.inviteePoint = m.inviteePoint;
        g.inviterRuby = m.inviterRuby;
        g.inviteeRuby = m.inviteeRuby;
        m.games.add(g);
        m.rematchBy.clear();
        tellRooms(m, "endPKGame");
    }

    /** Games whose clock ran out end into their break; breaks that ran out finish their match. */
    private void tick() {
        for (Match m : matches.values()) {
            if ("LIVE".equals(m.status) && State.now() >= m.startTime + m.duration) endGame(m, m.startTime + m.duration);
            if ("BREAK_TIME".equals(m.status) && State.now() >= m.endTime + BREAK_MILLIS) endMatch(m);
        }
    }

    /** A gift or an item reached a stream: while it plays a LIVE game, both rooms hear the game's points. */
    void pointsChanged(long streamId) {
        tick();
        for (Match m : matches.values()) {
            if ("LIVE".equals(m.status) && (m.inviterStreamId == streamId || m.inviteeStreamId == streamId)) {
                score(m);
                tellRooms(m, "updatePKGamePoint");
            }
        }
    }

    /** The match is over: both rooms hear it. */
    private void endMatch(Match m) {
        m.status = "FINISHED";
        tellRooms(m, "endPKMatch");
    }

    private Match myMatch(State.User me, String id) throws ApiError {
        Match m = match(id);
        if (m.inviterId != me.id && m.inviteeId != me.id) throw new ApiError(403, "not your match");
        return m;
    }

    /** The PK score ranking: each streamer's points in the games of finished matches that ended since the given time. */
    Map<Long, Long> scores(long since) {
        Map<Long, Long> score = new LinkedHashMap<>();
        for (Match m : matches.values()) {
            if (!"FINISHED".equals(m.status)) continue;
            for (Game g : m.games) {
                if (g.endTime < since) continue;
                score.merge(m.inviterId, g.inviterPoint, Long::sum);
                score.merge(m.inviteeId, g.inviteePoint, Long::sum);
            }
        }
        return score;
    }

    /** UserPKHistoryView of the streamer's latest game of a finished match, or null. */
    JsonObject recentResult(long userId, State.User viewer) {
        for (Match m : finishedOf(userId)) {
            if (!m.games.isEmpty()) return history(m, m.games.get(m.games.size() - 1), userId, viewer);
        }
        return null;
    }

    private JsonObject history(Match m, Game g, long userId, State.User viewer) {
        boolean inviter = m.inviterId == userId;
        JsonObject h = new JsonObject();
        h.addProperty("pkGameEndTime", g.endTime);
        h.add("opponentStreamer", Views.streamer(state, state.users.get(inviter ? m.inviteeId : m.inviterId), viewer, Views.Kind.STREAMER));
        h.addProperty("opponentPoint", inviter ? g.inviteePoint : g.inviterPoint);
        h.addProperty("opponentRuby", inviter ? g.inviteeRuby : g.inviterRuby);
        h.addProperty("ownerPoint", inviter ? g.inviterPoint : g.inviteePoint);
        h.addProperty("ownerRuby", inviter ? g.inviterRuby : g.inviteeRuby);
        h.add("pkProp", prop(m.duration, m.rewardType));
        return h;
    }

    /** PKGameMainView of a running match. */
    private JsonObject gameMain(Match m, State.User viewer) {
        score(m);
        JsonObject o = new JsonObject();
        o.addProperty("pkGameId", String.valueOf(m.id));
        o.add("pkPoint", point(m));
        o.add("pkTimeInfo", Views.serverTime(m.startTime, m.startTime + m.duration));
        o.addProperty("roundNo", 1);
        o.add("pkRandomBoxProp", null);
        o.add("appliedPKGameItem", null);
        o.add("pkProp", prop(m.duration, m.rewardType));
        o.add("inviterStream", Views.stream(srv, state.streams.get(m.inviterStreamId), viewer, Views.Kind.FOLLOWING));
        o.add("inviteeStream", Views.stream(srv, state.streams.get(m.inviteeStreamId), viewer, Views.Kind.FOLLOWING));
        return o;
    }

    void register() {
        srv.get("/home/getPKGameMain", req -> {
            State.User viewer = state.userOfToken(req.token);
            tick();
            List<Match> live = new ArrayList<>();
            for (Match m : matches.values()) {
                if ("LIVE".equals(m.status) && state.streams.get(m.inviterStreamId).onAir()
                        && state.streams.get(m.inviteeStreamId).onAir()) {
                    score(m);
                    live.add(m);
                }
            }
            JsonArray a = new JsonArray();
            if (live.isEmpty()) return a;
            Match best = live.get(0);
            for (Match m : live) {
                if (m.inviterPoint + m.inviteePoint > best.inviterPoint + best.inviteePoint) best = m;
            }
            a.add(StreamHandlers.featured("Best battle", "pkBestGame", gameMain(best, viewer)));
            JsonArray games = new JsonArray();
            for (Match m : live) games.add(gameMain(m, viewer));
            a.add(StreamHandlers.featured("Battles now", "pkOngoingMatch", games));
            return a;
        });
        srv.post("/pk/ready", req -> {
            State.User me = UserHandlers.me(state, req);
            Match m = myMatch(me, req.s("pkMatchId"));
            if ("FINISHED".equals(m.status)) throw new ApiError(400, "the match is over");
            if ("READY".equals(m.status) && State.now() > m.readyExpiresTime) throw new ApiError(400, "the match was not ready in time");
            m.ready.add(me.id);
            if ("READY".equals(m.status) && m.ready.size() == 2) go(m, "startPKGame");
            return null;
        });
        srv.post("/pk/rematch", req -> {
            State.User me = UserHandlers.me(state, req);
            Match m = myMatch(me, req.s("pkMatchId"));
            if (!"BREAK_TIME".equals(m.status)) throw new ApiError(400, "the match is not in its break");
            State.Stream inviter = state.streams.get(m.inviterStreamId);
            State.Stream invitee = state.streams.get(m.inviteeStreamId);
            if (!inviter.onAir() || !invitee.onAir()) throw new ApiError(404, "the stream is not on air");
            if (openSentBy(m.inviterId) != null || openSentBy(m.inviteeId) != null || live(m.inviterId) || live(m.inviteeId)) {
                throw new ApiError(409, "a match or an invitation is open");
            }
            if (m.rematchBy.add(me.id) && m.rematchBy.size() < 2) {
                JsonObject offer = new JsonObject();
                offer.addProperty("pkMatchId", String.valueOf(m.id));
                offer.add("pkProp", prop(m.duration, m.rewardType));
                JsonObject d = new JsonObject();
                d.add("pkGameInvitationInfo", offer);
                tellStreamer(me.id == m.inviterId ? invitee.id : inviter.id, me, "sendPKGameInvitation", d);
            }
            if (m.rematchBy.size() < 2) return null;
            m.rematchBy.clear();
            go(m, "restartPKGame");
            return info(m, me.id == m.inviterId ? inviter.id : invitee.id);
        });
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
        // pkAvailableUserType: ALL, or FOLLOWING (only the streamers I follow)
        srv.get("/pk/getOnAirStreamers", req -> candidates(UserHandlers.me(state, req), "FOLLOWING".equals(req.q("pkAvailableUserType"))));
        srv.get("/pk/findRandom", req -> {
            State.User me = UserHandlers.me(state, req);
            for (com.google.gson.JsonElement e : candidates(me, false)) {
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
            if (openSentBy(me.id) != null) throw new ApiError(409, "an invitation is open");
            Invitation i = new Invitation();
            i.id = nextInvitationId++;
            i.fromUserId = me.id;
            i.fromStreamId = mine.id;
            i.toUserId = target.streamerId;
            i.toStreamId = target.id;
            i.duration = req.body().has("duration") && !req.body().get("duration").isJsonNull()
                    ? req.body().get("duration").getAsLong() : DEFAULT_DURATION_MILLIS;
            i.rewardType = req.s("pkRewardType") == null ? "INDIVIDUAL" : req.s("pkRewardType");
            i.createdTime = State.now();
            i.expiresTime = i.createdTime + INVITATION_MILLIS;
            invitations.put(i.id, i);
            JsonObject d = new JsonObject();
            d.add("pkInvitationInfo", invitationInfo(i));
            tellStreamer(target.id, me, "sendPKInvitation", d);
            return view(me, i);
        });
        srv.post("/pk/cancel", req -> {
            State.User me = UserHandlers.me(state, req);
            Invitation i = invitation(req);
            if (i.fromUserId != me.id) throw new ApiError(403, "not your invitation");
            i.status = "CANCELLED";
            JsonObject d = new JsonObject();
            d.add("pkInvitationInfo", invitationInfo(i));
            tellStreamer(i.toStreamId, me, "cancelPKInvitation", d);
            return null;
        });
        srv.post("/pk/reject", req -> {
            State.User me = UserHandlers.me(state, req);
            Invitation i = invitation(req);
            if (i.toUserId != me.id) throw new ApiError(403, "not an invitation to you");
            i.status = "REJECTED";
            tellStreamer(i.fromStreamId, me, "rejectPKInvitation", new JsonObject());
            return null;
        });
        srv.post("/pk/accept", req -> {
            State.User me = UserHandlers.me(state, req);
            Invitation inv = invitation(req);
            State.Stream invitee = state.streams.get(inv.toStreamId);
            State.Stream inviter = state.streams.get(inv.fromStreamId);
            if (invitee.streamerId != me.id) throw new ApiError(403, "not invited");
            if (!invitee.onAir() || !inviter.onAir()) throw new ApiError(404, "the stream is not on air");
            inv.status = "ACCEPTED";
            Match m = start(inviter, invitee, inv.duration, inv.rewardType);
            JsonObject d = new JsonObject();
            d.add("pkInfo", info(m, inviter.id));
            tellStreamer(inviter.id, me, "acceptPKInvitation", d);
            return info(m, invitee.id);
        });
        srv.get("/pk/getInfo", req -> {
            Match m = match(req.q("pkMatchId"));
            return info(m, Long.parseLong(req.q("streamId")));
        });
        srv.post("/pk/closeMatch", req -> {
            State.User me = UserHandlers.me(state, req);
            Match m = myMatch(me, req.s("pkMatchId"));
            if ("READY".equals(m.status)) {
                matches.remove(m.id);
                return null;
            }
            if ("LIVE".equals(m.status)) {
                endGame(m, State.now());
            } else if ("BREAK_TIME".equals(m.status)) {
                endMatch(m);
            }
            return null;
        });
        // a viewer buys the running game's item box for one side's stream: the coins count for that side, and the box's
        // next item applies to the game for that side
        srv.post("/pk/purchasePKGameItem", req -> {
            State.User me = UserHandlers.me(state, req);
            Match m = match(req.s("pkGameId"));
            if (!"LIVE".equals(m.status)) throw new ApiError(400, "the game is over");
            State.Stream s = state.stream(req.s("streamId"));
            if (s == null || s.id != m.inviterStreamId && s.id != m.inviteeStreamId) throw new ApiError(400, "not in this game");
            StreamHandlers.spend(state, me, s, "pk_item_box", "PK item box", ITEM_BOX_PRICE);
            int i = m.boxesBought++ % ITEMS.length;
            JsonObject item = new JsonObject();
            item.addProperty("appliedTime", State.now());
            item.addProperty("expiresTime", State.now() + ITEM_MILLIS[i]);
            item.addProperty("pkGameItemId", ITEMS[i]);
            item.addProperty("streamId", s.sid());
            m.appliedItem = item;
            for (long streamId : new long[] {m.inviterStreamId, m.inviteeStreamId}) {
                JsonObject d = new JsonObject();
                d.add("user", Views.chatUser(me, false));
                d.add("applyPKGameItem", item);
                d.addProperty("sentAt", State.now() / 1000);
                srv.chat.broadcast(streamId, "applyPKGameItem", d);
            }
            pointsChanged(s.id);
            return null;
        });
        // PKRankingView: the supporters of one side's stream during the match, by the coins they gave
        srv.get("/pk/getRanking", req -> {
            Match m = match(req.q("pkMatchId"));
            State.Stream s = state.stream(req.q("streamId"));
            if (s == null) throw new ApiError(404, "no such stream");
            score(m);
            Map<Long, Long> points = new LinkedHashMap<>();
            for (State.Spend sp : state.spends) {
                if (sp.streamId == s.id && sp.time >= m.startTime && (m.endTime == 0 || sp.time <= m.endTime)) {
                    points.merge(sp.senderId, (long) sp.coins, Long::sum);
                }
            }
            JsonArray ranking = new JsonArray();
            State.User viewer = state.userOfToken(req.token);
            for (Long id : Views.sorted(points)) {
                JsonObject v = Views.streamer(state, state.users.get(id), viewer, Views.Kind.USER_RANKING);
                v.addProperty("pkPoint", points.get(id));
                ranking.add(v);
            }
            JsonObject o = new JsonObject();
            o.addProperty("totalPKPoint", s.id == m.inviterStreamId ? m.inviterPoint : m.inviteePoint);
            o.add("userPKRankingViews", ranking);
            return o;
        });
        srv.get("/pk/getUserPKSummary", req -> {
            State.User u = req.q("streamerId") == null ? UserHandlers.me(state, req) : UserHandlers.target(state, req.q("streamerId"));
            int win = 0, lose = 0, draw = 0;
            for (Match m : finishedOf(u.id)) {
                for (Game g : m.games) {
                    long own = m.inviterId == u.id ? g.inviterPoint : g.inviteePoint;
                    long other = m.inviterId == u.id ? g.inviteePoint : g.inviterPoint;
                    if (own > other) win++; else if (own < other) lose++; else draw++;
                }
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
                for (int i = m.games.size() - 1; i >= 0; i--) data.add(history(m, m.games.get(i), u.id, viewer));
            }
            int limit = req.q("pageSize") == null ? 10 : Integer.parseInt(req.q("pageSize"));
            return Views.page(data, Views.offset(req.q("next")), limit);
        });
    }
}
