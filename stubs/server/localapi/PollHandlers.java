/*
 * Local stand-in API server: polls. A streamer opens one poll at a time in an on-air stream (a like
 * poll with its one option, whose count is its likes; others with two or more); viewers answer it
 * once each; the streamer closes or deletes it. Errors use the codes the app's PollRequestManager
 * reads: 473 poll ended, 474 poll deleted, 475 a poll already open, 476 already answered. The open
 * poll's id reaches viewers in /onair/getCurrentInfo, and its opening, closing and deletion reach
 * the stream's chat (createPoll, closePoll, deletePoll).
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localapi.LocalApiServer.ApiError;
import localapi.LocalApiServer.Req;

final class PollHandlers {

    private final LocalApiServer srv;
    private final State state;

    PollHandlers(LocalApiServer srv) {
        this.srv = srv;
        this.state = srv.state;
    }

    /** PollInfoView as the given user sees it (selectedIndex: the user's answer, or -1). */
    static JsonObject view(State.Poll p, State.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("pollId", p.id);
        o.addProperty("templateType", p.templateType);
        o.addProperty("question", p.question);
        Integer mine = viewer == null ? null : p.answers.get(viewer.id);
        o.addProperty("selectedIndex", mine == null ? -1 : mine);
        JsonArray options = new JsonArray();
        for (int i = 0; i < p.options.size(); i++) {
            JsonObject opt = new JsonObject();
            opt.addProperty("name", p.options.get(i));
            opt.addProperty("count", p.count(i));
            options.add(opt);
        }
        o.add("options", options);
        o.addProperty("createdTime", p.createdTime);
        return o;
    }

    /** PollData of a chat poll payload: the poll as everyone sees it (no one's own answer). */
    private static JsonObject pollData(State.Poll p) {
        JsonObject d = new JsonObject();
        d.addProperty("sentAt", State.now() / 1000);
        d.addProperty("pollId", p.id);
        d.add("pollInfo", view(p, null));
        return d;
    }

    private State.Poll poll(long id) throws ApiError {
        State.Poll p = state.polls.get(id);
        if (p == null) throw new ApiError(404, "no such poll: " + id);
        if (p.deleted) throw new ApiError(474, "the poll was deleted");
        return p;
    }

    /** The poll of a request body's pollId, run by the caller's stream. */
    private State.Poll myPoll(Req req, State.User me) throws ApiError {
        State.Poll p = poll(req.body().get("pollId").getAsLong());
        State.Stream s = state.streams.get(p.streamId);
        if (s == null || s.streamerId != me.id) throw new ApiError(403, "not your poll");
        return p;
    }

    void register() {
        srv.post("/poll/register", req -> {
            State.User me = UserHandlers.me(state, req);
            State.Stream s = state.stream(req.s("streamId"));
            if (s == null || s.streamerId != me.id) throw new ApiError(403, "not your stream");
            if (!s.onAir()) throw new ApiError(400, "the stream is not on air");
            State.Poll open = state.polls.get(s.pollId);
            if (open != null && !open.closed && !open.deleted) throw new ApiError(475, "a poll is already open");
            String question = req.s("question");
            if (question == null || question.trim().isEmpty()) throw new ApiError(400, "no question");
            State.Poll p = new State.Poll();
            p.id = state.nextPollId++;
            p.streamId = s.id;
            p.templateType = req.s("templateType");
            p.question = question;
            for (JsonElement e : req.body().getAsJsonArray("options")) {
                p.options.add(e.getAsString());
            }
            if (p.options.size() < ("like".equals(p.templateType) ? 1 : 2)) throw new ApiError(400, "a poll needs two options");
            p.createdTime = State.now();
            state.polls.put(p.id, p);
            s.pollId = p.id;
            state.changed();
            srv.chat.broadcast(s.id, "createPoll", pollData(p));
            return view(p, me);
        });
        srv.get("/poll/getInfo", req -> view(poll(Long.parseLong(req.q("pollId"))), state.userOfToken(req.token)));
        srv.post("/poll/submitAnswer", req -> {
            State.User me = UserHandlers.me(state, req);
            State.Poll p = poll(req.body().get("pollId").getAsLong());
            if (p.closed) throw new ApiError(473, "the poll has ended");
            if (p.answers.containsKey(me.id)) throw new ApiError(476, "already answered");
            int index = req.body().get("selectedIndex").getAsInt();
            if (index < 0 || index >= p.options.size()) throw new ApiError(400, "no such option");
            p.answers.put(me.id, index);
            return view(p, me);
        });
        srv.post("/poll/close", req -> {
            State.User me = UserHandlers.me(state, req);
            State.Poll p = myPoll(req, me);
            p.closed = true;
            State.Stream s = state.streams.get(p.streamId);
            if (s.pollId == p.id) s.pollId = 0;
            srv.chat.broadcast(s.id, "closePoll", pollData(p));
            return view(p, me);
        });
        srv.post("/poll/delete", req -> {
            State.User me = UserHandlers.me(state, req);
            State.Poll p = myPoll(req, me);
            p.deleted = true;
            State.Stream s = state.streams.get(p.streamId);
            if (s.pollId == p.id) s.pollId = 0;
            srv.chat.broadcast(s.id, "deletePoll", pollData(p));
            return null;
        });
    }
}
