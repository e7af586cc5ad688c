/*
 * Local stand-in API server: pledges (missions). A streamer sets a mission: a title, a goal in
 * rubies and a time limit; one runs at a time. The rubies its fans' gifts bring the streamer while
 * it runs count toward it (read from the gift spends held): it is COMPLETED once they reach the
 * goal, FAILED when the time runs out first, CREATED while it runs.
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

final class PledgeHandlers {

    static final class Pledge {
        long id;
        long streamerId;
        String title;
        long targetAmount;
        long timer;
        long startTime;

        long endTime() {
            return startTime + timer;
        }
    }

    private final LocalApiServer srv;
    private final State state;
    private final Map<Long, Pledge> pledges = new LinkedHashMap<>();
    private long nextPledgeId = 1;

    PledgeHandlers(LocalApiServer srv) {
        this.srv = srv;
        this.state = srv.state;
    }

    void register() {
        srv.post("/pledge/register", req -> {
            State.User me = UserHandlers.me(state, req);
            if (ongoing(me.id) != null) throw new ApiError(409, "a mission is already running");
            String title = req.s("title");
            if (title == null || title.trim().isEmpty()) throw new ApiError(400, "no title");
            // 400 is what the app reads as a word that is not allowed
            StreamHandlers.checkNgWords(title);
            Pledge p = new Pledge();
            p.id = nextPledgeId++;
            p.streamerId = me.id;
            p.title = title;
            p.targetAmount = req.body().get("targetAmount").getAsLong();
            p.timer = req.body().get("timer").getAsLong();
            if (p.targetAmount <= 0 || p.timer <= 0) throw new ApiError(400, "no goal or no time");
            p.startTime = State.now();
            pledges.put(p.id, p);
            state.changed();
            return view(p);
        });
        srv.get("/pledge/getList", req -> {
            String streamerId = req.q("streamerId");
            long owner = streamerId == null || streamerId.isEmpty()
                    ? UserHandlers.me(state, req).id : UserHandlers.target(state, streamerId).id;
            List<Pledge> mine = new ArrayList<>();
            for (Pledge p : pledges.values()) {
                if (p.streamerId == owner) mine.add(0, p); // newest first
            }
            JsonArray a = new JsonArray();
            for (Pledge p : mine) a.add(view(p));
            return Views.page(a, Views.offset(req.q("next")), 20);
        });
        srv.get("/pledge/getOngoingInfo", req -> ongoingList(UserHandlers.me(state, req).id));
        srv.get("/pledge/getFanList", req -> Views.page(fans(pledge(req.q("pledgeId")), state.userOfToken(req.token)),
                Views.offset(req.q("next")), 20));
        srv.get("/pledge/getOnairFanList", req -> {
            Pledge p = pledge(req.q("pledgeId"));
            State.User viewer = state.userOfToken(req.token);
            JsonObject o = new JsonObject();
            o.addProperty("myContribution", viewer == null ? 0 : amounts(p).getOrDefault(viewer.id, 0L));
            int size = req.q("pageSize") == null ? 20 : Integer.parseInt(req.q("pageSize"));
            o.add("fanList", Views.page(fans(p, viewer), Views.offset(req.q("next")), size));
            return o;
        });
        srv.post("/pledge/delete", req -> {
            State.User me = UserHandlers.me(state, req);
            Pledge p = pledge(req.body().get("pledgeId").getAsString());
            if (p.streamerId != me.id) throw new ApiError(403, "not your mission");
            pledges.remove(p.id);
            state.changed();
            return null;
        });
    }

    /** PledgeOngoingListView: the streamer's running mission, if any. */
    JsonObject ongoingList(long streamerId) {
        Pledge p = ongoing(streamerId);
        JsonArray a = new JsonArray();
        if (p != null) a.add(view(p));
        JsonObject o = new JsonObject();
        o.add("pledgeList", a);
        return o;
    }

    /** The mission that ran during the stream (the streamer's latest one begun before it ended), or null. */
    private Pledge of(State.Stream s) {
        Pledge found = null;
        for (Pledge p : pledges.values()) {
            if (p.streamerId == s.streamerId && p.endTime() > s.createdTime
                    && (s.onAir() || p.startTime < s.endedTime)) found = p;
        }
        return found;
    }

    /** PledgeInfoView of the stream's mission, or null (the play info's pledge / archivedPledge). */
    JsonObject viewOf(State.Stream s) {
        Pledge p = of(s);
        return p == null ? null : view(p);
    }

    /** Puts the stream's mission's amount and status into an OnAirInfoView (nulls when it has none). */
    void addStatus(JsonObject onAirInfo, State.Stream s) {
        Pledge p = of(s);
        if (p == null) {
            onAirInfo.add("pledgeAmount", null);
            onAirInfo.add("pledgeStatus", null);
        } else {
            onAirInfo.addProperty("pledgeAmount", total(amounts(p)));
            onAirInfo.addProperty("pledgeStatus", status(p));
        }
    }

    private Pledge pledge(String id) throws ApiError {
        Pledge p = id == null ? null : pledges.get(Long.parseLong(id));
        if (p == null) throw new ApiError(404, "no such mission: " + id);
        return p;
    }

    /** The streamer's running mission, or null. */
    private Pledge ongoing(long streamerId) {
        for (Pledge p : pledges.values()) {
            if (p.streamerId == streamerId && "CREATED".equals(status(p))) return p;
        }
        return null;
    }

    /**
     * Rubies each fan's gifts brought the streamer while the mission ran, in the order they first gave: it stops
     * counting with the gift that reaches the goal, or when the streamer's next mission starts.
     */
    private Map<Long, Long> amounts(Pledge p) {
        Map<Long, Long> by = new LinkedHashMap<>();
        long sum = 0;
        long end = countedUntil(p);
        for (State.Spend sp : state.spends) {
            if (sum < p.targetAmount && sp.receiverId == p.streamerId && sp.time >= p.startTime && sp.time < end) {
                by.merge(sp.senderId, (long) sp.coins, Long::sum);
                sum += sp.coins;
            }
        }
        return by;
    }

    /** When the mission's time runs out, or the streamer's next mission starts if that is sooner. */
    private long countedUntil(Pledge p) {
        for (Pledge next : pledges.values()) {
            if (next.streamerId == p.streamerId && next.id > p.id) return Math.min(p.endTime(), next.startTime);
        }
        return p.endTime();
    }

    private static long total(Map<Long, Long> amounts) {
        long sum = 0;
        for (long a : amounts.values()) sum += a;
        return sum;
    }

    /** The time the gifts reached the goal, or 0. */
    private long completedTime(Pledge p) {
        long sum = 0;
        long end = countedUntil(p);
        for (State.Spend sp : state.spends) {
            if (sp.receiverId == p.streamerId && sp.time >= p.startTime && sp.time < end) {
                sum += sp.coins;
                if (sum >= p.targetAmount) return sp.time;
            }
        }
        return 0;
    }

    private String status(Pledge p) {
        if (completedTime(p) != 0) return "COMPLETED";
        return State.now() >= p.endTime() ? "FAILED" : "CREATED";
    }

    /** PledgeInfoView. */
    private JsonObject view(Pledge p) {
        Map<Long, Long> amounts = amounts(p);
        String status = status(p);
        JsonObject o = new JsonObject();
        o.addProperty("pledgeId", p.id);
        o.addProperty("status", status);
        o.addProperty("title", p.title);
        o.addProperty("currentAmount", total(amounts));
        o.addProperty("targetAmount", p.targetAmount);
        o.addProperty("timer", p.timer);
        JsonArray tiny = new JsonArray();
        for (Long id : Views.sorted(amounts)) {
            State.User u = state.users.get(id);
            JsonObject f = new JsonObject();
            f.addProperty("userId", u.sid());
            f.addProperty("profileImageUrl", u.profileImageUrl);
            tiny.add(f);
        }
        o.add("pledgeFanList", tiny);
        o.add("pledgeTimeInfo", Views.serverTime(p.startTime, p.endTime()));
        long completed = completedTime(p);
        if (completed == 0) {
            o.add("completedTime", null);
        } else {
            o.addProperty("completedTime", completed);
        }
        boolean over = !"CREATED".equals(status);
        o.addProperty("finalStatus", over ? status : null);
        o.addProperty("finalAmount", over ? total(amounts) : 0);
        o.addProperty("archivedTime", over ? (completed != 0 ? completed : p.endTime()) : 0);
        return o;
    }

    /** The fans who gave toward the mission, most rubies first (PledgeFanInfoView). */
    private JsonArray fans(Pledge p, State.User viewer) {
        Map<Long, Long> amounts = amounts(p);
        JsonArray a = new JsonArray();
        for (Long id : Views.sorted(amounts)) {
            State.User u = state.users.get(id);
            JsonObject f = new JsonObject();
            f.addProperty("userId", u.sid());
            f.addProperty("name", u.name);
            f.addProperty("profileImageUrl", u.profileImageUrl);
            f.addProperty("userLevel", Views.userLevel(u));
            f.addProperty("amount", amounts.get(id));
            f.addProperty("followed", viewer != null && viewer.following.contains(u.id));
            f.add("equipItem", Views.equipItem());
            a.add(f);
        }
        return a;
    }
}
