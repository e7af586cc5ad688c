/*
 * Local stand-in API server: multi-guest audio rooms. A stream the recorder registered
 * as MULTI_AUDIO is a room of seats (eight for SEAT_TYPE_1, seven for the other seat types); the streamer
 * holds seat 1. /multiAudio/getInfo gives the room (join type, look, seats and who sits where); in a
 * quick-join room (/streamer/updateJoinType QUICK) a viewer takes a free, unlocked seat with
 * /multiAudio/join and gets where to publish the voice. /multiAudio/getContributorList ranks who gave the
 * stream the most coins. The home Panel tab (/home/getAudioMain) lists the public multi-audio rooms on air,
 * with who sits in their seats, and the audio-only streams. The streamer invites a user to a free seat with
 * /multiAudio/invite; the seat shows the invitation until the streamer cancels it or the user rejects it,
 * or accepts it (/multiAudio/accept) and takes the seat. There being no media server here, a seated guest's
 * voice is on air from the start, as a registered stream is. The streamer locks and unlocks seats, mutes,
 * unmutes and kicks out guests (by the guest's multiAudioId); a guest leaves. The room's chat hears of
 * joins, mutes, kickouts and leaves. A room in debate mode (DebateHandlers) names its debate, and each seat the
 * side its guest took in the poll; /multiAudio/getFanList ranks who gave one of the room's streamers the most coins.
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import localapi.LocalApiServer.ApiError;

final class MultiAudioHandlers {

    private final LocalApiServer srv;
    private final State state;

    /** One seat of a room. */
    static final class Seat {
        final int slotId;
        long userId;
        boolean lock;
        boolean mute;
        /** the user invited to the seat and the invitation's id, 0 when none */
        long invitedUserId;
        long invitationId;

        Seat(int slotId) {
            this.slotId = slotId;
        }
    }

    /** A multi-audio stream's room. */
    static final class Room {
        String joinType = "INVITE";
        final Map<Integer, Seat> seats = new LinkedHashMap<>();
    }

    /** per stream: its room */
    private final Map<Long, Room> rooms = new LinkedHashMap<>();
    private long invitations;

    MultiAudioHandlers(LocalApiServer srv) {
        this.srv = srv;
        this.state = srv.state;
    }

    /** The room of a multi-audio stream, or 404. */
    private Room room(State.Stream s) throws ApiError {
        if (s == null || !"MULTI_AUDIO".equals(s.liveMode)) throw new ApiError(404, "no multi-audio stream");
        return rooms.computeIfAbsent(s.id, k -> {
            Room r = new Room();
            int count = s.seatType == null || "SEAT_TYPE_1".equals(s.seatType) ? 8 : 7;
            for (int i = 1; i <= count; i++) r.seats.put(i, new Seat(i));
            r.seats.get(1).userId = s.streamerId;
            return r;
        });
    }

    /** The voice stream key of a seat's user. */
    private static String seatKey(State.Stream s, long userId) {
        return s.streamKey + "-audio" + userId;
    }

    /** SlotInfoView */
    private JsonObject slot(State.Stream s, Seat seat) {
        JsonObject o = new JsonObject();
        o.addProperty("slotId", seat.slotId);
        o.add("multiAudioInvitation", seat.invitedUserId == 0 ? null : invitation(seat));
        if (seat.userId == 0) {
            o.add("slotPlayInfo", null);
        } else {
            JsonObject play = new JsonObject();
            boolean host = seat.userId == s.streamerId;
            play.addProperty("multiAudioId", host ? s.sid() : seatKey(s, seat.userId));
            play.add("user", Views.userTiny(state.users.get(seat.userId)));
            play.addProperty("rtmpPlayUrl", host ? Views.rtmpPlayUrl(s) : "rtmp://127.0.0.1:1935/live/" + seatKey(s, seat.userId));
            play.addProperty("status", "ON_AIR");
            play.addProperty("rubyCount", 0);
            play.addProperty("selectedIndex", srv.debate.answerOf(s, seat.userId));
            o.add("slotPlayInfo", play);
        }
        o.addProperty("lock", seat.lock);
        o.addProperty("mute", seat.mute);
        return o;
    }

    /** MultiAudioStreamView: the stream and the guests seated in its room. */
    private JsonObject audioStream(State.Stream s, State.User viewer) throws ApiError {
        JsonArray guests = new JsonArray();
        if ("MULTI_AUDIO".equals(s.liveMode)) {
            for (Seat seat : room(s).seats.values()) {
                if (seat.userId != 0 && seat.userId != s.streamerId) {
                    guests.add(Views.streamer(state, state.users.get(seat.userId), viewer, Views.Kind.STREAMER));
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("streamView", Views.stream(srv, s, viewer));
        o.add("guestStreamerView", guests);
        return o;
    }

    /** MultiAudioInvitationView: the seat's invitation, valid for a minute. */
    private JsonObject invitation(Seat seat) {
        JsonObject o = new JsonObject();
        long now = System.currentTimeMillis();
        o.addProperty("currentTime", now);
        o.addProperty("expiresTime", now + 60_000);
        o.addProperty("multiAudioInvitationId", seat.invitationId);
        o.add("user", Views.userTiny(state.users.get(seat.invitedUserId)));
        return o;
    }

    /** The seat whose guest's voice is the given multiAudioId, with its stream; or 404. */
    private Object[] seatOf(String multiAudioId) throws ApiError {
        for (Map.Entry<Long, Room> e : rooms.entrySet()) {
            State.Stream s = state.streams.get(e.getKey());
            for (Seat seat : e.getValue().seats.values()) {
                if (seat.userId != 0 && seat.userId != s.streamerId && seatKey(s, seat.userId).equals(multiAudioId)) {
                    return new Object[] {s, seat};
                }
            }
        }
        throw new ApiError(404, "no such guest");
    }

    /** The room of the streamer's own stream named by streamId, or 404/403. */
    private Room ownRoom(LocalApiServer.Req req) throws ApiError {
        State.User me = UserHandlers.me(state, req);
        State.Stream s = state.stream(req.s("streamId"));
        Room r = room(s);
        if (s.streamerId != me.id) throw new ApiError(403, "not your stream");
        return r;
    }

    /** The room's seat named by slotId, or 400 (also for the streamer's seat 1 unless host). */
    private static Seat seat(Room r, LocalApiServer.Req req, boolean host) throws ApiError {
        Seat seat = r.seats.get(req.body().has("slotId") ? req.body().get("slotId").getAsInt() : 0);
        if (seat == null || !host && seat.slotId == 1) throw new ApiError(400, "no such seat");
        return seat;
    }

    /** The room's free, unlocked seat named by slotId, or 400/409. */
    private static Seat freeSeat(Room r, LocalApiServer.Req req) throws ApiError {
        Seat seat = seat(r, req, true);
        if (seat.userId != 0 || seat.lock) throw new ApiError(409, "the seat is taken");
        return seat;
    }

    /** The streamer locks or unlocks a guest seat of the own room. */
    private Object lock(LocalApiServer.Req req, boolean lock) throws ApiError {
        seat(ownRoom(req), req, false).lock = lock;
        state.changed();
        return slotStatus(state.stream(req.s("streamId")).status);
    }

    /** The seat of the guest named by multiAudioId in the streamer's own room, with its stream; or 404/403. */
    private Object[] ownGuest(LocalApiServer.Req req) throws ApiError {
        State.User me = UserHandlers.me(state, req);
        Object[] found = seatOf(req.s("multiAudioId"));
        if (((State.Stream) found[0]).streamerId != me.id) throw new ApiError(403, "not your stream");
        return found;
    }

    /** The seat's invitation ends. */
    private static void uninvite(Seat seat) {
        seat.invitedUserId = 0;
        seat.invitationId = 0;
    }

    /** StreamOnAirView: where a seated user publishes the voice. */
    private static JsonObject onAir(State.Stream s, long userId) {
        JsonObject info = new JsonObject();
        info.addProperty("streamId", s.sid());
        info.addProperty("streamKey", seatKey(s, userId));
        info.addProperty("streamingUrl", "rtmp://127.0.0.1:1935/live");
        info.addProperty("queryString", "");
        info.add("quality", null);
        info.add("audioQuality", null);
        JsonObject o = new JsonObject();
        o.add("urlInfo", info);
        return o;
    }

    /** Tells the room's chat of a seat's change (joinMultiAudio, changeMultiAudioSlotMode): the seat, who did it. */
    private void tell(State.Stream s, Seat seat, String type, State.User by) {
        JsonObject d = new JsonObject();
        d.add("slotInfo", slot(s, seat));
        d.add("user", Views.chatUser(by, by.id == s.streamerId));
        d.addProperty("sentAt", State.now() / 1000);
        srv.chat.broadcast(s.id, type, d);
    }

    /** SlotStatusView: a status (the stream's, or a guest's voice's) and when to ask again. */
    private static JsonObject slotStatus(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("retryPeriodSec", 10);
        o.addProperty("status", status);
        return o;
    }

    /** The streamer mutes or unmutes the guest named by multiAudioId; the room's chat hears of it. */
    private Object mute(LocalApiServer.Req req, boolean mute) throws ApiError {
        Object[] found = ownGuest(req);
        State.Stream s = (State.Stream) found[0];
        ((Seat) found[1]).mute = mute;
        state.changed();
        tell(s, (Seat) found[1], "changeMultiAudioSlotMode", state.users.get(s.streamerId));
        return null;
    }

    /**
     * The seat's guest leaves it (leaveMultiAudio) or is kicked out by the given user (kickoutMultiAudio): the room's
     * chat hears of it with the seat as it was.
     */
    private void free(Object[] found, String type, State.User by) {
        State.Stream s = (State.Stream) found[0];
        Seat seat = (Seat) found[1];
        JsonObject d = new JsonObject();
        d.add("slotInfo", slot(s, seat));
        d.add("user", Views.chatUser(by, by.id == s.streamerId));
        d.addProperty("sentAt", State.now() / 1000);
        seat.userId = 0;
        seat.mute = false;
        state.changed();
        srv.chat.broadcast(s.id, type, d);
    }

    void register() {
        srv.get("/home/getAudioMain", req -> {
            State.User viewer = state.userOfToken(req.token);
            JsonArray rooms = new JsonArray();
            JsonArray audio = new JsonArray();
            for (State.Stream s : state.liveStreams()) {
                if ("MULTI_AUDIO".equals(s.liveMode)) rooms.add(audioStream(s, viewer));
                else if ("AUDIO".equals(s.liveMode)) audio.add(audioStream(s, viewer));
            }
            JsonArray a = new JsonArray();
            a.add(StreamHandlers.featured("Multi-guest rooms", "hotMultiAudio", rooms));
            a.add(StreamHandlers.featured("Audio streams", "normalAudio", audio));
            return a;
        });
        srv.post("/multiAudio/invite", req -> {
            Seat seat = freeSeat(ownRoom(req), req);
            seat.invitedUserId = UserHandlers.target(state, req.s("targetUserId")).id;
            seat.invitationId = ++invitations;
            state.changed();
            return invitation(seat);
        });
        srv.get("/multiAudio/getInfo", req -> {
            State.Stream s = state.stream(req.q("streamId"));
            Room r = room(s);
            JsonArray slots = new JsonArray();
            for (Seat seat : r.seats.values()) slots.add(slot(s, seat));
            JsonObject o = new JsonObject();
            o.addProperty("joinType", r.joinType);
            o.addProperty("streamId", s.sid());
            o.addProperty("backgroundType", s.backgroundType == null ? "BG_1" : s.backgroundType);
            o.addProperty("seatType", s.seatType == null ? "SEAT_TYPE_1" : s.seatType);
            DebateHandlers.Talk talk = srv.debate.running(s);
            o.addProperty("talkId", talk == null ? null : talk.id);
            o.add("slotInfos", slots);
            return o;
        });
        srv.post("/streamer/updateJoinType", req -> {
            Room r = ownRoom(req);
            String type = req.s("joinType");
            if (!"QUICK".equals(type) && !"INVITE".equals(type)) throw new ApiError(400, "joinType: QUICK or INVITE");
            r.joinType = type;
            state.changed();
            return null;
        });
        srv.post("/multiAudio/join", req -> {
            State.User me = UserHandlers.me(state, req);
            State.Stream s = state.stream(req.s("streamId"));
            Room r = room(s);
            if (!s.onAir()) throw new ApiError(404, "the stream is not on air");
            if (!"QUICK".equals(r.joinType)) throw new ApiError(403, "seats are taken by invitation");
            for (Seat seat : r.seats.values()) {
                if (seat.userId == me.id) throw new ApiError(409, "already seated");
            }
            Seat seat = freeSeat(r, req);
            seat.userId = me.id;
            state.changed();
            tell(s, seat, "joinMultiAudio", me);
            return onAir(s, me.id);
        });
        // the invited user takes the seat of the invitation
        srv.post("/multiAudio/accept", req -> {
            State.User me = UserHandlers.me(state, req);
            long id = req.body().get("multiAudioInvitationId").getAsLong();
            for (Map.Entry<Long, Room> e : rooms.entrySet()) {
                for (Seat seat : e.getValue().seats.values()) {
                    if (seat.invitationId != id || seat.invitedUserId == 0) continue;
                    if (seat.invitedUserId != me.id) throw new ApiError(403, "not your invitation");
                    State.Stream s = state.streams.get(e.getKey());
                    if (!s.onAir()) throw new ApiError(404, "the stream is not on air");
                    seat.userId = me.id;
                    uninvite(seat);
                    state.changed();
                    tell(s, seat, "joinMultiAudio", me);
                    return onAir(s, me.id);
                }
            }
            throw new ApiError(404, "no such invitation");
        });
        srv.post("/multiAudio/reject", req -> {
            State.User me = UserHandlers.me(state, req);
            long id = req.body().get("multiAudioInvitationId").getAsLong();
            for (Room r : rooms.values()) {
                for (Seat seat : r.seats.values()) {
                    if (seat.invitationId == id && seat.invitedUserId == me.id) {
                        uninvite(seat);
                        state.changed();
                        return null;
                    }
                }
            }
            throw new ApiError(404, "no such invitation");
        });
        // the streamer takes back invitations of the own rooms
        srv.post("/multiAudio/cancel", req -> {
            State.User me = UserHandlers.me(state, req);
            for (com.google.gson.JsonElement id : req.body().getAsJsonArray("multiAudioInvitationIds")) {
                for (Map.Entry<Long, Room> e : rooms.entrySet()) {
                    if (state.streams.get(e.getKey()).streamerId != me.id) continue;
                    for (Seat seat : e.getValue().seats.values()) {
                        if (seat.invitedUserId != 0 && seat.invitationId == id.getAsLong()) uninvite(seat);
                    }
                }
            }
            state.changed();
            return null;
        });
        srv.post("/multiAudio/lock", req -> lock(req, true));
        srv.post("/multiAudio/unlock", req -> lock(req, false));
        // the streamer mutes, unmutes or kicks out a guest; a guest leaves
        srv.post("/multiAudio/mute", req -> mute(req, true));
        srv.post("/multiAudio/unmute", req -> mute(req, false));
        srv.post("/multiAudio/kickout", req -> {
            free(ownGuest(req), "kickoutMultiAudio", UserHandlers.me(state, req));
            return null;
        });
        srv.post("/multiAudio/leave", req -> {
            State.User me = UserHandlers.me(state, req);
            Object[] found = seatOf(req.s("multiAudioId"));
            if (((Seat) found[1]).userId != me.id) throw new ApiError(403, "not your seat");
            free(found, "leaveMultiAudio", me);
            return null;
        });
        // the status of a guest's voice: on air while the guest sits in the seat of a stream on air
        srv.get("/multiAudio/getSlotStatus", req -> {
            try {
                return slotStatus(((State.Stream) seatOf(req.q("multiAudioId"))[0]).status);
            } catch (ApiError e) {
                return slotStatus("FINISHED");
            }
        });
        // FanRankingView: the users who gave the room's streamer (the host unless named) coins in the stream, most first
        srv.get("/multiAudio/getFanList", req -> {
            State.Stream s = state.stream(req.q("streamId"));
            room(s);
            long streamerId = req.q("streamerId") == null ? s.streamerId : Long.parseLong(req.q("streamerId"));
            Map<Long, Long> score = new LinkedHashMap<>();
            for (State.Spend sp : state.spends) {
                if (sp.streamId == s.id && sp.receiverId == streamerId) score.merge(sp.senderId, (long) sp.coins, Long::sum);
            }
            State.User viewer = state.userOfToken(req.token);
            JsonObject o = new JsonObject();
            o.addProperty("myRankingScore", viewer == null ? 0 : score.getOrDefault(viewer.id, 0L));
            o.add("userFanRankingList", Views.ranked(state, score, viewer, Views.Kind.USER_RANKING));
            return o;
        });
        // ContributorRankingView: the users who gave the room's stream coins, most first
        srv.get("/multiAudio/getContributorList", req -> {
            State.Stream s = state.stream(req.q("streamId"));
            room(s);
            Map<Long, Long> score = new LinkedHashMap<>();
            for (State.Spend sp : state.spends) {
                if (sp.streamId == s.id) score.merge(sp.senderId, (long) sp.coins, Long::sum);
            }
            State.User viewer = state.userOfToken(req.token);
            JsonArray list = new JsonArray();
            for (Long id : Views.sorted(score)) {
                JsonObject v = Views.streamer(state, state.users.get(id), viewer, Views.Kind.USER_RANKING);
                v.addProperty("rankingScore", score.get(id));
                list.add(v);
            }
            JsonObject o = new JsonObject();
            o.add("contributorRankingList", list);
            return o;
        });
    }
}
