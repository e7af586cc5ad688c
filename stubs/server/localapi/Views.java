/*
 * JSON views of the local stand-in API server's state, in the field names of the app's model
 * classes (apiclient.p7model: UserTinyView, StreamerView/StreamerFollowingView/StreamerRankingView,
 * StreamView, StreamingUrlInfo; p7chat.model.data.User).
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Views {

    private Views() {
    }

    static JsonObject equipItem() {
        JsonObject o = new JsonObject();
        o.add("frameItemId", null);
        o.add("entranceItemId", null);
        o.add("chatMessageItemId", null);
        return o;
    }

    /** UserTinyView (and the UserView fields every user view shares). */
    static JsonObject userTiny(State.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.sid());
        o.addProperty("name", u.name);
        o.addProperty("profileImageUrl", u.profileImageUrl);
        o.addProperty("description", u.description);
        o.addProperty("userLevel", userLevel(u));
        o.addProperty("followingCount", u.following.size());
        o.addProperty("gender", u.gender);
        o.addProperty("displayId", u.displayId);
        o.add("equipItem", equipItem());
        o.addProperty("createdTime", u.createdTime);
        o.addProperty("vipUser", false);
        o.addProperty("birthday", u.birthday);
        o.addProperty("country", u.country);
        return o;
    }

    /** Which of the app's user views to write (their fields differ). */
    enum Kind {
        /** StreamerTinyView */ TINY,
        /** StreamerView */ STREAMER,
        /** StreamerFollowingView */ FOLLOWING,
        /** StreamerRankingView (with rankingScore) */ RANKING,
        /** RankingStreamerView (with rankingScore) */ STREAMER_RANKING,
        /** ViewerView */ VIEWER,
        /** ViewerRankingView (with rankingScore) */ VIEWER_RANKING,
        /** UserRankingView (with rankingScore) */ USER_RANKING
    }

    /** One of the user views of a user as seen by viewer (who decides "following"). */
    static JsonObject streamer(State state, State.User u, State.User viewer, Kind kind) {
        JsonObject o = userTiny(u);
        if (kind == Kind.USER_RANKING) {
            return o;
        }
        if (kind != Kind.VIEWER && kind != Kind.VIEWER_RANKING) {
            o.addProperty("streamerLevel", streamerLevel(u));
            o.addProperty("streamerType", "PERSONAL");
            if (kind == Kind.TINY) {
                return o;
            }
            o.addProperty("followerCount", u.followers.size());
            o.addProperty("fanCount", fanCount(state, u));
            o.addProperty("rubyCount", u.rubies);
        }
        State.Stream live = state.liveStreamOf(u.id);
        o.addProperty("onAir", live != null);
        if (live != null) {
            JsonObject prop = new JsonObject();
            prop.addProperty("onAirStreamId", live.sid());
            prop.addProperty("accessPolicy", live.accessPolicy);
            prop.addProperty("liveMode", live.liveMode);
            o.add("onAirStreamProp", prop);
        } else {
            o.add("onAirStreamProp", null);
        }
        if (kind == Kind.STREAMER || kind == Kind.FOLLOWING) {
            o.addProperty("userType", "PERSONAL");
        }
        if (kind != Kind.STREAMER) {
            o.addProperty("following", viewer != null && viewer.following.contains(u.id));
        }
        if (kind == Kind.RANKING) {
            o.add("recentPKResult", null);
        }
        return o;
    }

    /** The ids of a score map, highest score first (ties in the map's order). */
    static List<Long> sorted(Map<Long, Long> score) {
        List<Long> ids = new ArrayList<>(score.keySet());
        ids.sort((x, y) -> Long.compare(score.get(y), score.get(x)));
        return ids;
    }

    /** Users ranked by score, highest first, as the kind of user view with their rankingScore; users gone are left out. */
    static JsonArray ranked(State state, Map<Long, Long> score, State.User viewer, Kind kind) {
        JsonArray a = new JsonArray();
        for (Long id : sorted(score)) {
            State.User u = state.users.get(id);
            if (u == null) continue;
            JsonObject v = streamer(state, u, viewer, kind);
            v.addProperty("rankingScore", score.get(id));
            a.add(v);
        }
        return a;
    }

    /** StreamView (streamer as StreamerTinyView). */
    static JsonObject stream(LocalApiServer srv, State.Stream s, State.User viewer) {
        return stream(srv, s, viewer, Kind.TINY);
    }

    /** StreamView, or StreamFollowingView when streamerKind is FOLLOWING. */
    static JsonObject stream(LocalApiServer srv, State.Stream s, State.User viewer, Kind streamerKind) {
        State state = srv.state;
        JsonObject o = new JsonObject();
        o.addProperty("streamId", s.sid());
        o.addProperty("onAir", s.onAir());
        o.addProperty("coverImageUrl", s.coverImageUrl());
        o.addProperty("autoPlayUrl", playUrl(srv, s));
        o.addProperty("rtmpPlayUrl", rtmpPlayUrl(s));
        o.addProperty("title", s.title);
        o.addProperty("viewerCount", s.onAir() ? s.viewerCount() : s.allViewers.size());
        o.addProperty("heartCount", s.heartCount);
        o.addProperty("createdTime", s.createdTime);
        o.addProperty("accessPolicy", s.accessPolicy);
        o.add("channelSnapshot", null);
        o.addProperty("chatCount", s.chatCount);
        o.addProperty("durationSec", (int) (((s.onAir() ? State.now() : s.endedTime) - s.createdTime) / 1000));
        o.addProperty("categoryName", s.categoryId == null ? null : state.categories.get(s.categoryId));
        o.addProperty("ongoingPledge", false);
        o.addProperty("joinedRankingEvent", false);
        o.addProperty("bookmark", false);
        o.addProperty("liveMode", s.liveMode);
        o.addProperty("ongoingPK", srv.pk.liveMatchId(s.id) != null);
        o.add("sourceType", null);
        DebateHandlers.Poll debate = srv.debate.currentPoll(s);
        o.addProperty("talkType", srv.debate.running(s) == null ? null : "DEBATE");
        o.addProperty("debateTopic", debate == null ? null : debate.question);
        State.User streamer = state.users.get(s.streamerId);
        o.add("streamer", streamer == null ? null : streamer(state, streamer, viewer, streamerKind));
        return o;
    }

    static JsonArray streams(LocalApiServer srv, List<State.Stream> list, State.User viewer) {
        JsonArray a = new JsonArray();
        for (State.Stream s : list) a.add(stream(srv, s, viewer));
        return a;
    }

    /** The chat socket's user (p7chat.model.data.User). */
    static JsonObject chatUser(State.User u, boolean streamAdmin) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u == null ? 0 : u.id);
        o.addProperty("hashedId", u == null ? "" : u.sid());
        o.addProperty("displayName", u == null ? "guest" : u.name);
        o.addProperty("profileImagePath", u == null ? "" : u.profileImageUrl);
        o.addProperty("isBlocked", false);
        o.addProperty("isGuest", u == null);
        o.addProperty("isStreamAdmin", streamAdmin);
        o.addProperty("level", u == null ? 0 : userLevel(u));
        o.addProperty("streamerLevel", u == null ? 0 : streamerLevel(u));
        o.addProperty("isVipUser", false);
        o.add("equipItem", new JsonObject());
        return o;
    }

    /** StreamingUrlInfo: where the broadcaster publishes (RTMP on this machine). */
    static JsonObject urlInfo(State.Stream s) {
        JsonObject o = new JsonObject();
        o.addProperty("streamId", s.sid());
        o.addProperty("streamKey", s.streamKey);
        o.addProperty("streamingUrl", "rtmp://127.0.0.1:1935/live");
        o.addProperty("queryString", "");
        o.add("quality", null);
        o.add("audioQuality", null);
        return o;
    }

    static String rtmpPlayUrl(State.Stream s) {
        return "rtmp://127.0.0.1:1935/live/" + s.streamKey;
    }

    static String playUrl(LocalApiServer srv, State.Stream s) {
        return srv.url() + "hls/" + s.sid() + "/playlist.m3u8";
    }

    static JsonObject serverTime(long start, long end) {
        JsonObject o = new JsonObject();
        o.addProperty("currentTime", State.now());
        o.addProperty("startTime", start);
        o.addProperty("endTime", end);
        return o;
    }

    static JsonObject balance(State.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("free", u.freeCoins);
        o.addProperty("paid", u.paidCoins);
        o.addProperty("total", u.coins());
        return o;
    }

    static JsonObject page(JsonArray data, int offset, int limit) {
        JsonArray slice = new JsonArray();
        for (int i = offset; i < Math.min(data.size(), offset + limit); i++) slice.add(data.get(i));
        JsonObject o = new JsonObject();
        if (offset + limit < data.size()) {
            o.addProperty("next", String.valueOf(offset + limit));
        } else {
            o.add("next", null);
        }
        o.add("data", slice);
        return o;
    }

    static int offset(String next) {
        try {
            return next == null || next.isEmpty() ? 0 : Integer.parseInt(next);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Levels grow with activity: coins spent for users, rubies earned for streamers. */
    static int userLevel(State.User u) {
        return 1 + (int) Math.sqrt(u.spent / 10.0);
    }

    static int streamerLevel(State.User u) {
        return 1 + (int) Math.sqrt(u.rubies / 10.0);
    }

    static int fanCount(State state, State.User streamer) {
        Set<Long> fans = new HashSet<>();
        for (State.Spend sp : state.spends) {
            if (sp.receiverId == streamer.id) fans.add(sp.senderId);
        }
        return fans.size();
    }
}
