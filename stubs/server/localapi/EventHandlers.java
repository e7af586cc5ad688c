/*
 * Local stand-in API server: streamer ranking events (streamerRankingEvent/*). The server holds the
 * events its operators put up (POST /operator/rankingEvent, the operators' own tool, not the app's),
 * streamers join them, and each event ranks its joined streamers by what they received while it ran:
 * rubies (coins of gifts) or hearts, per the event's score metric. A streamer's ongoing activity
 * (streamer/getOngoingActivity) is the running events it joined and its running mission.
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import localapi.LocalApiServer.ApiError;
import localapi.LocalApiServer.Req;

final class EventHandlers {

    static final class Event {
        final long id;
        final String title;
        final String scoreMetric;
        final long startTime;
        final long endTime;
        final Set<Long> joined = new LinkedHashSet<>();

        Event(long id, String title, String scoreMetric, long startTime, long endTime) {
            this.id = id;
            this.title = title;
            this.scoreMetric = scoreMetric;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        boolean finished() {
            return endTime <= State.now();
        }

        boolean upcoming() {
            return startTime > State.now();
        }
    }

    private final LocalApiServer srv;
    private final State state;
    final Map<Long, Event> events = new LinkedHashMap<>();
    private long nextEventId = 1;

    EventHandlers(LocalApiServer srv) {
        this.srv = srv;
        this.state = srv.state;
    }

    void register() {
        // the operators' tool: puts up an event (title, scoreMetric RUBY or HEART, start and end times)
        srv.post("/operator/rankingEvent", req -> {
            String metric = req.s("scoreMetric") == null ? "RUBY" : req.s("scoreMetric");
            if (!"RUBY".equals(metric) && !"HEART".equals(metric)) throw new ApiError(400, "scoreMetric: RUBY or HEART");
            Event e = new Event(nextEventId++, req.s("title"), metric,
                    req.body().get("startTime").getAsLong(), req.body().get("endTime").getAsLong());
            if (e.endTime <= e.startTime) throw new ApiError(400, "the event ends before it starts");
            events.put(e.id, e);
            state.changed();
            return tiny(e);
        });
        srv.get("/streamer/getOngoingActivity", req -> {
            State.User me = UserHandlers.me(state, req);
            JsonArray joined = new JsonArray();
            for (Event e : events.values()) {
                if (!e.finished() && !e.upcoming() && e.joined.contains(me.id)) joined.add(info(e, me, me));
            }
            JsonObject list = new JsonObject();
            list.add("rankingEventList", joined);
            JsonObject o = new JsonObject();
            o.add("joinedOngoingEventList", list);
            o.add("pledgeOngoingList", srv.pledges.ongoingList(me.id));
            return o;
        });
        srv.get("/streamerRankingEvent/getMain", req -> {
            State.User me = state.userOfToken(req.token);
            JsonArray joined = new JsonArray();
            JsonArray ongoing = new JsonArray();
            JsonArray upcoming = new JsonArray();
            for (Event e : events.values()) {
                if (e.finished()) continue;
                if (me != null && e.joined.contains(me.id)) joined.add(tiny(e));
                (e.upcoming() ? upcoming : ongoing).add(tiny(e));
            }
            JsonArray a = new JsonArray();
            a.add(section("joinedEvents", "Joined events", joined));
            a.add(section("ongoingEvents", "Current events", ongoing));
            a.add(section("upcomingEvents", "Upcoming events", upcoming));
            JsonObject finished = section("finishedEvents", "Past events", null);
            finished.add("data", finishedPage(null));
            a.add(finished);
            return a;
        });
        srv.get("/streamerRankingEvent/getFinishedEventList", req -> finishedPage(req.q("next")));
        // the list opens an event with the viewer's own id, none for a guest: then no streamer's stat
        srv.get("/streamerRankingEvent/getInfo", req -> info(event(req.q("eventId")),
                req.q("streamerId") == null || req.q("streamerId").isEmpty() ? null : UserHandlers.target(state, req.q("streamerId")),
                state.userOfToken(req.token)));
        srv.post("/streamerRankingEvent/join", req -> {
            State.User me = UserHandlers.me(state, req);
            Event e = event(req.s("eventId"));
            if (e.finished()) throw new ApiError(400, "the event is over");
            e.joined.add(me.id);
            state.changed();
            return info(e, me, me);
        });
    }

    /** RankingEventTinyInfoView of the running event the streamer joined, null when none. */
    JsonObject runningOf(long streamerId) {
        Event e = running(streamerId);
        return e == null ? null : tiny(e);
    }

    /** The streamer's stat (streamerEventStat) in the running event it joined, null when none. */
    JsonElement runningStatOf(State.User streamer) {
        Event e = streamer == null ? null : running(streamer.id);
        return e == null ? null : info(e, streamer, null).get("streamerEventStat");
    }

    private Event running(long streamerId) {
        for (Event e : events.values()) {
            if (!e.finished() && !e.upcoming() && e.joined.contains(streamerId)) return e;
        }
        return null;
    }

    private Event event(String id) throws ApiError {
        Event e = null;
        try {
            e = id == null ? null : events.get(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
            // no such event
        }
        if (e == null) throw new ApiError(404, "no such event: " + id);
        return e;
    }

    private static JsonObject section(String type, String title, JsonArray data) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("title", title);
        o.add("data", data);
        return o;
    }

    /** The finished events, newest first, 20 a page (PaginationContainer). */
    private JsonObject finishedPage(String next) {
        List<Event> list = new ArrayList<>();
        for (Event e : events.values()) {
            if (e.finished()) list.add(0, e);
        }
        JsonArray a = new JsonArray();
        for (Event e : list) a.add(tiny(e));
        return Views.page(a, Views.offset(next), 20);
    }

    /** RankingEventTinyInfoView. */
    private JsonObject tiny(Event e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("title", e.title);
        o.addProperty("smallBannerImageUrl", "");
        o.addProperty("bigBannerImageUrl", "");
        o.add("eventScheduleTimeInfo", Views.serverTime(e.startTime, e.endTime));
        o.addProperty("scoreMetric", e.scoreMetric);
        o.addProperty("finished", e.finished());
        List<long[]> ranking = ranking(e);
        State.User winner = e.finished() && !ranking.isEmpty() ? state.users.get(ranking.get(0)[0]) : null;
        o.add("rankingWinner", winner == null ? null : Views.streamer(state, winner, null, Views.Kind.TINY));
        return o;
    }

    /** RankingEventInfoView of an event as seen on one streamer's page (streamer null: the event alone). */
    private JsonObject info(Event e, State.User streamer, State.User viewer) {
        JsonArray rankingList = new JsonArray();
        JsonObject stat = null;
        List<long[]> ranking = ranking(e);
        for (int i = 0; i < ranking.size(); i++) {
            State.User u = state.users.get(ranking.get(i)[0]);
            JsonObject v = Views.streamer(state, u, viewer, Views.Kind.RANKING);
            v.addProperty("rankingScore", ranking.get(i)[1]);
            rankingList.add(v);
            if (streamer != null && u.id == streamer.id) {
                stat = new JsonObject();
                stat.addProperty("eventId", e.id);
                stat.addProperty("rankPosition", i + 1);
                stat.addProperty("rankScore", ranking.get(i)[1]);
                stat.addProperty("title", e.title);
            }
        }
        JsonObject description = new JsonObject();
        description.addProperty("imageUrl", "");
        description.addProperty("title", e.title);
        description.addProperty("description", "Streamers who join are ranked by the "
                + ("HEART".equals(e.scoreMetric) ? "hearts" : "rubies") + " they receive while the event runs.");
        JsonArray descriptions = new JsonArray();
        descriptions.add(description);
        JsonObject o = new JsonObject();
        o.add("eventInfo", tiny(e));
        o.add("descriptionList", descriptions);
        o.add("rankingList", rankingList);
        o.add("streamer", streamer == null ? null : Views.streamer(state, streamer, viewer, Views.Kind.STREAMER));
        o.addProperty("joinable", streamer != null && viewer != null && viewer.id == streamer.id && !e.finished() && !e.joined.contains(streamer.id));
        o.add("streamerEventStat", stat);
        return o;
    }

    /** The joined streamers with their scores, highest first: {userId, score}. */
    private List<long[]> ranking(Event e) {
        List<long[]> list = new ArrayList<>();
        for (Long id : e.joined) {
            if (!state.users.containsKey(id)) continue;
            long score = 0;
            if ("HEART".equals(e.scoreMetric)) {
                for (State.Stream s : state.streams.values()) {
                    if (s.streamerId == id && s.createdTime >= e.startTime && s.createdTime < e.endTime) score += s.heartCount;
                }
            } else {
                for (State.Spend sp : state.spends) {
                    if (sp.receiverId == id && sp.time >= e.startTime && sp.time < e.endTime) score += sp.coins;
                }
            }
            list.add(new long[] {id, score});
        }
        list.sort((a, b) -> Long.compare(b[1], a[1]));
        return list;
    }
}
