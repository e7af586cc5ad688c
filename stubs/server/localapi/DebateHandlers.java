/*
 * Local stand-in API server: debate mode of multi-guest audio rooms. The streamer turns the own room to a debate
 * (/multiAudio/changeTalkType DEBATE, with its first poll or not) and back (talkType none, which ends the debate and
 * closes its open poll); during the debate the streamer puts up one two-sided poll at a time (/debate/registerPoll,
 * on a subject of its own or one of getRecommendSubjects), which viewers answer and may change their answer
 * (/debate/submitPollAnswer) until the streamer closes it (/debate/closePoll), and picks or drops the poll's best
 * speaker (/debate/changeBestSpeaker). /multiAudio/getTalkInfo gives a debate as the asking user sees it (the own
 * answer), /debate/getPollHistory its closed polls. The room's chat hears each step (changeMultiAudioTalkType,
 * createDebatePoll, submitDebatePoll, closeDebatePoll, changeBestSpeaker). The room's info, the stream views, the
 * stream's current info and the search page's debates show the running debate.
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import localapi.LocalApiServer.ApiError;
import localapi.LocalApiServer.Req;

final class DebateHandlers {

    /** The subjects the server recommends for a debate poll. */
    static final List<String> SUBJECTS = Arrays.asList("Cats or dogs?", "Sea or mountains?", "Morning or night?",
            "Books or films?");

    /** A debate poll: two sides and each user's answer. */
    static final class Poll {
        long id;
        long streamId;
        String question;
        final List<String> options = new ArrayList<>();
        boolean anonymous;
        long createdTime;
        long finishedTime;
        /** CREATED while it takes answers, then CLOSED */
        String status = "CREATED";
        /** the best speaker's user id, or null */
        String bestSpeakerId;
        final Map<Long, Integer> answers = new LinkedHashMap<>();

        long count(int option) {
            return answers.values().stream().filter(a -> a == option).count();
        }
    }

    /** A debate in a room: its polls, the last one current. */
    static final class Talk {
        long id;
        long streamId;
        long createdTime;
        long finishedTime;
        final List<Poll> polls = new ArrayList<>();

        Poll current() {
            return polls.isEmpty() ? null : polls.get(polls.size() - 1);
        }

        int finishedPolls() {
            return (int) polls.stream().filter(p -> "CLOSED".equals(p.status)).count();
        }
    }

    private final LocalApiServer srv;
    private final State state;
    /** every debate by id, and each stream's running one */
    private final Map<Long, Talk> talks = new LinkedHashMap<>();
    private final Map<Long, Talk> running = new LinkedHashMap<>();
    private final Map<Long, Poll> polls = new LinkedHashMap<>();
    private long nextTalkId = 1;
    private long nextPollId = 1;

    DebateHandlers(LocalApiServer srv) {
        this.srv = srv;
        this.state = srv.state;
    }

    /** The stream's running debate, or null. */
    Talk running(State.Stream s) {
        return running.get(s.id);
    }

    /** The running debate's current poll of a stream, or null. */
    Poll currentPoll(State.Stream s) {
        Talk t = running.get(s.id);
        return t == null ? null : t.current();
    }

    /** The answer a user gave in the stream's current poll, when not anonymous; else null. */
    Integer answerOf(State.Stream s, long userId) {
        Poll p = currentPoll(s);
        return p == null || p.anonymous ? null : p.answers.get(userId);
    }

    static JsonArray options(Poll p) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < p.options.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("name", p.options.get(i));
            o.addProperty("count", p.count(i));
            a.add(o);
        }
        return a;
    }

    /** DebatePollInfoView as the given user (or nobody) sees it. */
    static JsonObject pollView(Poll p, State.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("pollId", p.id);
        o.addProperty("question", p.question);
        o.addProperty("createdTime", p.createdTime);
        o.addProperty("finishedTime", p.finishedTime);
        o.addProperty("anonymous", p.anonymous);
        o.add("options", options(p));
        o.addProperty("status", p.status);
        o.addProperty("selectedIndex", viewer == null ? null : p.answers.get(viewer.id));
        o.addProperty("bestSpeakerId", p.bestSpeakerId);
        return o;
    }

    /** MultiAudioTalkInfoView of a debate (of none when ended: talkId and talkType null). */
    private static JsonObject talkView(Talk t, boolean ended, State.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("talkId", ended ? null : t.id);
        o.addProperty("talkType", ended ? null : "DEBATE");
        o.add("debatePollInfo", ended || t.current() == null ? null : pollView(t.current(), viewer));
        o.addProperty("finishedPollCount", t.finishedPolls());
        o.addProperty("createdTime", t.createdTime);
        o.addProperty("finishedTime", t.finishedTime);
        return o;
    }

    /** MultiAudioTalkStatView of the stream's running debate (its current poll's counts), or null. */
    JsonObject talkStat(State.Stream s) {
        Talk t = running.get(s.id);
        if (t == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("talkId", String.valueOf(t.id));
        o.addProperty("talkType", "DEBATE");
        o.add("options", t.current() == null ? null : options(t.current()));
        return o;
    }

    /** SearchDebateView of each public stream on air that runs a debate with a poll. */
    JsonArray searchViews(State.User viewer) {
        JsonArray a = new JsonArray();
        for (State.Stream s : state.liveStreams()) {
            Poll p = currentPoll(s);
            if (p == null) continue;
            JsonObject o = new JsonObject();
            o.add("options", options(p));
            o.addProperty("question", p.question);
            o.add("streamView", Views.stream(srv, s, viewer));
            a.add(o);
        }
        return a;
    }

    /** The caller's own multi-audio stream on air, named by streamId. */
    private State.Stream ownRoom(State.User me, String streamId) throws ApiError {
        State.Stream s = state.stream(streamId);
        if (s == null || !"MULTI_AUDIO".equals(s.liveMode) || !s.onAir()) throw new ApiError(404, "no multi-audio stream on air");
        if (s.streamerId != me.id) throw new ApiError(403, "not your stream");
        return s;
    }

    /** The debate named by talkId of the stream named by streamId. */
    private Talk talk(Req req) throws ApiError {
        Talk t = talks.get(Long.parseLong(req.q("talkId")));
        if (t == null || !String.valueOf(t.streamId).equals(req.q("streamId"))) throw new ApiError(404, "no such debate");
        return t;
    }

    private Poll poll(Req req) throws ApiError {
        Poll p = polls.get(req.body().get("pollId").getAsLong());
        if (p == null) throw new ApiError(404, "no such poll");
        return p;
    }

    /** The poll of the caller's own stream named by pollId. */
    private Poll ownPoll(Req req) throws ApiError {
        Poll p = poll(req);
        if (state.streams.get(p.streamId).streamerId != UserHandlers.me(state, req).id) throw new ApiError(403, "not your poll");
        return p;
    }

    /** Tells the stream's room of a debate step. */
    private void tell(long streamId, String type, JsonObject d) {
        d.addProperty("sentAt", State.now() / 1000);
        srv.chat.broadcast(streamId, type, d);
    }

    private void tellTalk(long streamId, Long talkId, String talkType) {
        JsonObject info = new JsonObject();
        info.addProperty("talkId", talkId);
        info.addProperty("talkType", talkType);
        JsonObject d = new JsonObject();
        d.add("talkInfo", info);
        tell(streamId, "changeMultiAudioTalkType", d);
    }

    /** A new open poll of the debate from a DebatePollRequest; the room hears of it. */
    private Poll newPoll(Talk t, JsonObject request) throws ApiError {
        if (t.current() != null && "CREATED".equals(t.current().status)) throw new ApiError(409, "a poll is open");
        Poll p = new Poll();
        p.question = request.has("question") && !request.get("question").isJsonNull() ? request.get("question").getAsString().trim() : "";
        if (request.has("options") && request.get("options").isJsonArray()) {
            for (JsonElement e : request.getAsJsonArray("options")) p.options.add(e.getAsString().trim());
        }
        if (p.question.isEmpty() || p.options.size() != 2 || p.options.contains("") || p.options.get(0).equals(p.options.get(1))) {
            throw new ApiError(400, "a subject and two different sides");
        }
        StreamHandlers.checkNgWords(p.question + " " + String.join(" ", p.options));
        p.id = nextPollId++;
        p.streamId = t.streamId;
        p.anonymous = request.has("anonymous") && request.get("anonymous").getAsBoolean();
        p.createdTime = State.now();
        t.polls.add(p);
        polls.put(p.id, p);
        state.changed();
        JsonObject d = new JsonObject();
        d.add("debatePollInfo", pollView(p, null));
        tell(t.streamId, "createDebatePoll", d);
        return p;
    }

    private Poll close(Poll p) {
        if ("CREATED".equals(p.status)) {
            p.status = "CLOSED";
            p.finishedTime = State.now();
            state.changed();
            JsonObject d = new JsonObject();
            d.add("debatePollInfo", pollView(p, null));
            tell(p.streamId, "closeDebatePoll", d);
        }
        return p;
    }

    void register() {
        srv.post("/multiAudio/changeTalkType", req -> {
            State.User me = UserHandlers.me(state, req);
            State.Stream s = ownRoom(me, req.s("streamId"));
            Talk t = running.get(s.id);
            if (req.s("talkType") == null) {
                if (t == null) throw new ApiError(400, "no debate running");
                if (t.current() != null) close(t.current());
                t.finishedTime = State.now();
                running.remove(s.id);
                state.changed();
                tellTalk(s.id, null, null);
                return talkView(t, true, me);
            }
            if (!"DEBATE".equals(req.s("talkType"))) throw new ApiError(400, "talkType: DEBATE or none");
            if (t != null) throw new ApiError(409, "a debate is running");
            t = new Talk();
            t.id = nextTalkId++;
            t.streamId = s.id;
            t.createdTime = State.now();
            talks.put(t.id, t);
            running.put(s.id, t);
            state.changed();
            tellTalk(s.id, t.id, "DEBATE");
            JsonElement poll = req.body().get("debatePollRequest");
            if (poll != null && poll.isJsonObject()) newPoll(t, poll.getAsJsonObject());
            return talkView(t, false, me);
        });
        srv.get("/multiAudio/getTalkInfo", req -> talkView(talk(req), false, state.userOfToken(req.token)));
        srv.get("/debate/getRecommendSubjects", req -> {
            JsonArray a = new JsonArray();
            for (String subject : SUBJECTS) a.add(subject);
            JsonObject o = new JsonObject();
            o.add("debateSubjects", a);
            return o;
        });
        srv.post("/debate/registerPoll", req -> {
            State.User me = UserHandlers.me(state, req);
            State.Stream s = ownRoom(me, req.s("streamId"));
            Talk t = running.get(s.id);
            if (t == null || req.s("talkId") == null || t.id != Long.parseLong(req.s("talkId"))) {
                throw new ApiError(404, "no such debate running");
            }
            return pollView(newPoll(t, req.body()), me);
        });
        srv.post("/debate/closePoll", req -> pollView(close(ownPoll(req)), UserHandlers.me(state, req)));
        srv.post("/debate/submitPollAnswer", req -> {
            State.User me = UserHandlers.me(state, req);
            Poll p = poll(req);
            if (!"CREATED".equals(p.status)) throw new ApiError(400, "the poll is closed");
            int index = req.body().get("selectedIndex").getAsInt();
            if (index < 0 || index >= p.options.size()) throw new ApiError(400, "no such side");
            p.answers.put(me.id, index);
            state.changed();
            JsonObject panel = new JsonObject();
            panel.addProperty("pollId", p.id);
            panel.addProperty("selectedIndex", p.anonymous ? null : index);
            JsonObject d = new JsonObject();
            d.add("user", Views.chatUser(me, false));
            d.add("debatePanelInfo", panel);
            tell(p.streamId, "submitDebatePoll", d);
            return pollView(p, me);
        });
        // the streamer picks the poll's best speaker (userId), or drops it (none)
        srv.post("/debate/changeBestSpeaker", req -> {
            Poll p = ownPoll(req);
            State.User best = req.s("userId") == null ? null : UserHandlers.target(state, req.s("userId"));
            p.bestSpeakerId = best == null ? null : best.sid();
            state.changed();
            JsonObject d = new JsonObject();
            d.add("user", best == null ? null : Views.chatUser(best, false));
            d.addProperty("pollId", p.id);
            tell(p.streamId, "changeBestSpeaker", d);
            return null;
        });
        srv.get("/debate/getPollHistory", req -> {
            Talk t = talk(req);
            State.User viewer = state.userOfToken(req.token);
            JsonArray a = new JsonArray();
            for (int i = t.polls.size() - 1; i >= 0; i--) {
                if ("CLOSED".equals(t.polls.get(i).status)) a.add(pollView(t.polls.get(i), viewer));
            }
            return a;
        });
    }
}
