/*
 * Local stand-in API server: official channels (channel/* paths of the channel page, and
 * user/getChannelFollowingList, the channels a user follows, for My page's Following). The server holds
 * the channels, their followers and their program schedule: a channel's operators slot
 * streamers into time slots (POST /operator/channel/schedule, the operators' own tool, not the
 * app's); the channel's programs are the streams its scheduled streamers register on their slots
 * (channel/registerStream); a stream registered with plain onair/register is no program. A slot is a program (programId = scheduleId) that viewers watch in the player
 * (channel/getProgram*, join, leave, findChatRoom) while its streamer broadcasts in it.
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import localapi.LocalApiServer.ApiError;
import localapi.LocalApiServer.Req;

final class ChannelHandlers {

    static final class Channel {
        final String id;
        final String name;
        final String description;
        final Set<Long> followers = new LinkedHashSet<>();
        final List<Slot> schedule = new ArrayList<>();

        Channel(String id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
        }
    }

    /** One program slot: a streamer broadcasts on the channel from start to end. */
    static final class Slot {
        Channel channel;
        long scheduleId;
        long streamerId;
        String title;
        long startTime;
        long endTime;
    }

    private final LocalApiServer srv;
    private final State state;
    private final StreamHandlers streams;
    final Map<String, Channel> channels = new LinkedHashMap<>();
    private long nextScheduleId = 1;

    ChannelHandlers(LocalApiServer srv) {
        this.srv = srv;
        this.state = srv.state;
        this.streams = new StreamHandlers(srv);
        add(new Channel("1", "Music Channel", "Live music from our artists, every night."));
        add(new Channel("2", "Talk Channel", "Talk shows and guests."));
    }

    private void add(Channel c) {
        channels.put(c.id, c);
    }

    void register() {
        srv.get("/channel/getHome", req -> {
            Channel c = channel(req.q("channelId"));
            State.User viewer = state.userOfToken(req.token);
            JsonObject o = new JsonObject();
            Slot now = onAir(c);
            if (now == null) {
                o.add("channelHomeProgram", null);
            } else {
                State.Stream s = slotStream(now);
                JsonObject p = new JsonObject();
                p.addProperty("heartCount", s.heartCount);
                p.addProperty("programId", String.valueOf(now.scheduleId));
                p.add("streamer", Views.streamer(state, state.users.get(now.streamerId), viewer, Views.Kind.TINY));
                p.addProperty("viewerCount", s.viewerCount());
                p.addProperty("programTitle", now.title);
                o.add("channelHomeProgram", p);
            }
            o.add("channelWithFollowing", withFollowing(c, viewer));
            return o;
        });
        srv.get("/channel/getProfile", req -> {
            JsonObject o = new JsonObject();
            o.add("channelWithFollowing", withFollowing(channel(req.q("channelId")), state.userOfToken(req.token)));
            return o;
        });
        srv.get("/channel/getScheduleList", req -> {
            Channel c = channel(req.q("channelId"));
            State.User viewer = state.userOfToken(req.token);
            boolean includeOnAir = "true".equals(req.q("includeOnAir"));
            JsonArray a = new JsonArray();
            for (Slot slot : upcoming(c, includeOnAir)) {
                State.User streamer = state.users.get(slot.streamerId);
                JsonObject saf = new JsonObject();
                saf.add("streamer", streamer == null ? null : Views.streamer(state, streamer, viewer, Views.Kind.TINY));
                saf.addProperty("following", viewer != null && viewer.following.contains(slot.streamerId));
                JsonObject v = slot(c, slot);
                v.remove("streamer");
                v.add("streamerAndFollowing", saf);
                a.add(v);
            }
            JsonObject o = new JsonObject();
            o.add("scheduleFollowingList", a);
            return o;
        });
        srv.get("/channel/getNextSchedule", req -> {
            Channel c = channel(req.q("channelId"));
            List<Slot> next = upcoming(c, false);
            return next.isEmpty() ? null : slot(c, next.get(0));
        });
        srv.get("/channel/getStreamList", req -> {
            Channel c = channel(req.q("channelId"));
            List<State.Stream> list = new ArrayList<>();
            for (State.Stream s : state.streams.values()) {
                if (!s.onAir() && inSlot(c, s)) list.add(0, s);
            }
            return Views.page(Views.streams(srv, list, state.userOfToken(req.token)),
                    Views.offset(req.q("next")), UserHandlers.limit(req, 20));
        });
        srv.post("/channel/follow", req -> {
            State.User me = UserHandlers.me(state, req);
            Channel c = channel(req.s("channelId"));
            c.followers.add(me.id);
            state.changed();
            return withFollowing(c, me);
        });
        srv.post("/channel/unfollow", req -> {
            State.User me = UserHandlers.me(state, req);
            Channel c = channel(req.s("channelId"));
            c.followers.remove(me.id);
            state.changed();
            return withFollowing(c, me);
        });
        // ChannelFollowingListResult: the channels the user (streamerId) follows, as My page's Following lists them
        srv.get("/user/getChannelFollowingList", req -> {
            State.User u = UserHandlers.target(state, req.q("streamerId"));
            State.User viewer = state.userOfToken(req.token);
            JsonArray a = new JsonArray();
            for (Channel c : channels.values()) {
                if (c.followers.contains(u.id)) a.add(withFollowing(c, viewer));
            }
            JsonObject o = new JsonObject();
            o.add("followingList", a);
            return o;
        });
        // --- a channel's program (one slot of its schedule) in the player
        srv.get("/channel/getProgramPlayInfo", req -> {
            Slot slot = program(req.q("programId"));
            Channel c = channelOf(slot);
            State.User viewer = state.userOfToken(req.token);
            String status = status(slot);
            State.Stream s = "ING".equals(status) ? slotStream(slot) : null;
            JsonObject o = new JsonObject();
            Slot next = "WAIT".equals(status) ? slot : nextAfter(c, slot);
            o.add("nextSchedule", next == null ? null : slot(c, next));
            if (s == null) {
                o.add("playInfo", null);
            } else {
                // as with a stream's play info, loading the program's enters its stream
                streams.join(s, viewer);
                o.add("playInfo", streams.playInfo(s, viewer));
            }
            JsonObject room = new JsonObject();
            room.addProperty("url", s == null ? null : srv.chat.roomUrl(s));
            o.add("programChatRoomUrl", room);
            JsonObject count = new JsonObject();
            count.addProperty("heartCount", s == null ? 0 : s.heartCount);
            count.addProperty("viewerCount", s == null ? 0 : s.viewerCount());
            o.add("programCount", count);
            o.addProperty("programStatus", status);
            o.add("channelWithFollowing", withFollowing(c, viewer));
            o.addProperty("downloadBasePath", srv.url());
            return o;
        });
        srv.get("/channel/getProgramStatus", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("programStatus", status(program(req.q("programId"))));
            return o;
        });
        srv.get("/channel/getProgramCurrentInfo", req -> {
            Slot slot = program(req.q("programId"));
            String status = status(slot);
            State.Stream s = "ING".equals(status) ? slotStream(slot) : null;
            State.User streamer = state.users.get(slot.streamerId);
            JsonObject o = new JsonObject();
            o.addProperty("guestStreamCount", 0);
            o.addProperty("heartCount", s == null ? 0 : s.heartCount);
            o.addProperty("retryPeriodSec", 10);
            o.addProperty("rubyCount", s == null ? 0 : s.rubyCount);
            o.addProperty("streamId", s == null ? null : s.sid());
            o.addProperty("streamerLevel", streamer == null ? 1 : Views.streamerLevel(streamer));
            o.addProperty("viewerCount", s == null ? 0 : s.viewerCount());
            o.add("viewers", s == null ? new JsonArray() : streams.viewerRanking(s, null, Views.Kind.USER_RANKING));
            o.addProperty("programStatus", status);
            State.Poll poll = s == null ? null : state.polls.get(s.pollId);
            o.addProperty("pollId", poll == null ? 0 : poll.id);
            o.addProperty("pollCreatedTime", poll == null ? 0 : poll.createdTime);
            o.addProperty("pledgeAmount", 0);
            o.add("eventStat", s == null ? null : srv.rankingEvents.runningStatOf(streamer));
            return o;
        });
        srv.post("/channel/join", req -> {
            Slot slot = program(req.s("programId"));
            String status = status(slot);
            if ("FINISHED".equals(status)) throw new ApiError(404, "the program has finished");
            // a viewer who waits for the program has no stream to enter yet
            if ("ING".equals(status)) streams.join(slotStream(slot), state.userOfToken(req.token));
            return null;
        });
        srv.post("/channel/leave", req -> {
            Slot slot = program(req.s("programId"));
            State.Stream s = slotStream(slot);
            State.User u = state.userOfToken(req.token);
            if (s != null && u != null) {
                s.viewers.remove(u.id);
                state.changed();
            }
            return null;
        });
        srv.get("/channel/findChatRoom", req -> {
            Slot slot = program(req.q("programId"));
            if (!"ING".equals(status(slot))) throw new ApiError(404, "chat room closed");
            JsonObject o = new JsonObject();
            o.addProperty("url", srv.chat.roomUrl(slotStream(slot)));
            return o;
        });
        // the slotted streamer's recorder: the slot and, once broadcasting, its stream
        srv.get("/channel/checkSchedule", req -> {
            State.User me = UserHandlers.me(state, req);
            Slot slot = mySlot(me, req.q("scheduleId"));
            State.Stream live = slotStream(slot);
            JsonObject o = channelView(slot.channel, slot);
            o.add("programSchedule", slot(slot.channel, slot));
            o.add("streamingUrlInfo", live == null ? null : Views.urlInfo(live));
            return o;
        });
        srv.post("/channel/registerStream", req -> {
            State.User me = UserHandlers.me(state, req);
            Slot slot = mySlot(me, req.s("scheduleId"));
            if (State.now() < slot.startTime) throw new ApiError(400, "the slot has not begun");
            State.Stream old = state.liveStreamOf(me.id);
            if (old != null) StreamHandlers.endStream(srv, old);
            State.Stream s = state.newStream(me, slot.title);
            s.scheduleId = slot.scheduleId;
            srv.chat.openRoom(s);
            JsonObject o = new JsonObject();
            o.add("channel", channelView(slot.channel, slot));
            o.add("urlInfo", Views.urlInfo(s));
            return o;
        });
        // the operators' tool: slots a streamer into the channel's schedule
        srv.post("/operator/channel/schedule", req -> {
            Channel c = channel(req.s("channelId"));
            State.User streamer = UserHandlers.target(state, req.s("streamerId"));
            Slot slot = new Slot();
            slot.channel = c;
            slot.scheduleId = nextScheduleId++;
            slot.streamerId = streamer.id;
            slot.title = req.s("title");
            slot.startTime = req.body().get("startTime").getAsLong();
            slot.endTime = req.body().get("endTime").getAsLong();
            if (slot.endTime <= slot.startTime) throw new ApiError(400, "the slot ends before it starts");
            c.schedule.add(slot);
            c.schedule.sort((a, b) -> Long.compare(a.startTime, b.startTime));
            state.changed();
            return slot(c, slot);
        });
    }

    /** The user's slot of that id that has not ended (404: none, or its time has passed). */
    private Slot mySlot(State.User me, String scheduleId) throws ApiError {
        for (Channel c : channels.values()) {
            for (Slot slot : c.schedule) {
                if (String.valueOf(slot.scheduleId).equals(scheduleId) && slot.streamerId == me.id
                        && State.now() < slot.endTime) return slot;
            }
        }
        throw new ApiError(404, "no such slot: " + scheduleId);
    }

    /** The slot the user is scheduled in now, or null. */
    Slot slotNow(long userId) {
        long now = State.now();
        for (Channel c : channels.values()) {
            for (Slot slot : c.schedule) {
                if (slot.streamerId == userId && slot.startTime <= now && now < slot.endTime) return slot;
            }
        }
        return null;
    }

    /** The user's slots that have not ended (UserScheduleView list). */
    JsonArray schedulesOf(long userId) {
        JsonArray a = new JsonArray();
        for (Channel c : channels.values()) {
            for (Slot slot : c.schedule) {
                if (slot.streamerId == userId && State.now() < slot.endTime) {
                    JsonObject o = new JsonObject();
                    o.addProperty("scheduleId", slot.scheduleId);
                    o.add("timeInfo", Views.serverTime(slot.startTime, slot.endTime));
                    a.add(o);
                }
            }
        }
        return a;
    }

    private Channel channel(String id) throws ApiError {
        Channel c = id == null ? null : channels.get(id);
        if (c == null) throw new ApiError(404, "no such channel: " + id);
        return c;
    }

    /** The program of a programId: the schedule slot of that id, in whichever channel holds it. */
    Slot program(String programId) throws ApiError {
        for (Channel c : channels.values()) {
            for (Slot slot : c.schedule) {
                if (String.valueOf(slot.scheduleId).equals(programId)) return slot;
            }
        }
        throw new ApiError(404, "no such program: " + programId);
    }

    private Channel channelOf(Slot slot) {
        for (Channel c : channels.values()) {
            if (c.schedule.contains(slot)) return c;
        }
        throw new IllegalStateException("slot without a channel");
    }

    /** ProgramStatus: FINISHED once its slot is over, ING while its streamer broadcasts in it, else WAIT. */
    private String status(Slot slot) {
        long now = State.now();
        if (now >= slot.endTime) return "FINISHED";
        if (slot.startTime <= now && slotStream(slot) != null) return "ING";
        return "WAIT";
    }

    /** The channel's slot that follows the given one, or null. */
    private Slot nextAfter(Channel c, Slot slot) {
        int i = c.schedule.indexOf(slot);
        return i + 1 < c.schedule.size() ? c.schedule.get(i + 1) : null;
    }

    /** The slot whose streamer is broadcasting in it now, or null. */
    private Slot onAir(Channel c) {
        long now = State.now();
        for (Slot slot : c.schedule) {
            if (slot.startTime <= now && now < slot.endTime && slotStream(slot) != null) return slot;
        }
        return null;
    }

    /** The slots still to come (and the one running now, when includeOnAir), soonest first. */
    private List<Slot> upcoming(Channel c, boolean includeOnAir) {
        long now = State.now();
        List<Slot> list = new ArrayList<>();
        for (Slot slot : c.schedule) {
            if (slot.startTime > now || (includeOnAir && slot.endTime > now)) list.add(slot);
        }
        return list;
    }

    /** Whether the stream was registered on one of the channel's slots. */
    private boolean inSlot(Channel c, State.Stream s) {
        for (Slot slot : c.schedule) {
            if (slot.scheduleId == s.scheduleId) return true;
        }
        return false;
    }

    /** The on-air stream registered on the slot (channel/registerStream), or null. */
    private State.Stream slotStream(Slot slot) {
        State.Stream s = state.liveStreamOf(slot.streamerId);
        return s != null && s.scheduleId == slot.scheduleId ? s : null;
    }

    /** ProgramScheduleView. */
    private JsonObject slot(Channel c, Slot slot) {
        State.User streamer = state.users.get(slot.streamerId);
        JsonObject o = new JsonObject();
        o.add("streamer", streamer == null ? null : Views.streamer(state, streamer, null, Views.Kind.TINY));
        o.addProperty("scheduleId", slot.scheduleId);
        o.addProperty("channelId", c.id);
        o.addProperty("programId", String.valueOf(slot.scheduleId));
        o.addProperty("title", slot.title);
        o.add("timeInfo", Views.serverTime(slot.startTime, slot.endTime));
        return o;
    }

    /** ChannelWithFollowingView of the channel in whose schedule the stream was broadcast, or null. */
    JsonObject withFollowingOf(State.Stream s, State.User viewer) {
        for (Channel c : channels.values()) {
            if (inSlot(c, s)) return withFollowing(c, viewer);
        }
        return null;
    }

    /** ChannelWithFollowingView. */
    private JsonObject withFollowing(Channel c, State.User viewer) {
        JsonObject o = new JsonObject();
        o.add("channel", channelView(c, onAir(c)));
        o.addProperty("following", viewer != null && c.followers.contains(viewer.id));
        return o;
    }

    /** ChannelView; its on-air program is the given slot's (null: none). */
    JsonObject channelView(Channel c, Slot now) {
        JsonObject ch = new JsonObject();
        ch.addProperty("channelId", c.id);
        ch.addProperty("name", c.name);
        ch.addProperty("description", c.description);
        ch.addProperty("profileImageUrl", "");
        ch.addProperty("bigBannerImageUrl", "");
        ch.addProperty("smallBannerImageUrl", "");
        ch.addProperty("enableToApply", false);
        ch.addProperty("followerCount", c.followers.size());
        ch.add("applyUrl", null);
        if (now == null) {
            ch.add("onAirProgramProp", null);
        } else {
            JsonObject prop = new JsonObject();
            prop.addProperty("programId", String.valueOf(now.scheduleId));
            prop.addProperty("programTitle", now.title);
            ch.add("onAirProgramProp", prop);
        }
        return ch;
    }
}
