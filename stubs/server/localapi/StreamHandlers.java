/*
 * Local stand-in API server: streams. A broadcaster registers (with the cover it uploaded to the upload store,
 * which the stream views show and verify offers again) and ends streams (onair/*), viewers
 * join and leave them (player/*); the home, search and ranking lists are computed from the streams
 * and users held; hearts and gifts (reaction/*) move coins and rubies and reach the stream's chat.
 * The streamer of a private stream invites users to it (privateStream/*).
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import localapi.LocalApiServer.ApiError;
import localapi.LocalApiServer.Req;

final class StreamHandlers {

    /** Words a title may not hold (checkNgWords / register). */
    static final String[] NG_WORDS = {"fuck", "shit"};
    static final String FLYING_MESSAGE_ITEM = "flying_message";
    static final int FLYING_MESSAGE_PRICE = 10;
    static final String PRIVATE_REFUSAL = "This is a private stream: only people the streamer invited can watch it.";

    private final LocalApiServer srv;
    private final State state;

    StreamHandlers(LocalApiServer srv) {
        this.srv = srv;
        this.state = srv.state;
    }

    private State.User me(Req req) throws ApiError {
        return UserHandlers.me(state, req);
    }

    private State.Stream stream(String id) throws ApiError {
        State.Stream s = state.stream(id);
        if (s == null) throw new ApiError(404, "no such stream: " + id);
        return s;
    }

    private State.Stream myStream(Req req, String id) throws ApiError {
        State.User u = me(req);
        State.Stream s = stream(id);
        if (s.streamerId != u.id) throw new ApiError(403, "not your stream");
        return s;
    }

    void register() {
        // --- broadcaster
        srv.get("/onair/verify", req -> {
            State.User u = me(req);
            JsonObject o = new JsonObject();
            o.add("bannedInfo", null);
            o.add("privateStreamInfo", null);
            JsonObject dur = new JsonObject();
            dur.addProperty("ON", 4 * 3600);
            dur.addProperty("OFF", 4 * 3600);
            o.add("onAirDurationSecByArchiving", dur);
            o.add("recorderSetting", null);
            // a streamer slotted into an official channel now broadcasts on that channel's slot
            ChannelHandlers.Slot slot = srv.channels.slotNow(u.id);
            o.add("channel", slot == null ? null : srv.channels.channelView(slot.channel, slot));
            o.add("testStreamSetting", null);
            State.Stream live = state.liveStreamOf(u.id);
            o.add("urlInfo", live == null ? null : Views.urlInfo(live));
            o.addProperty("scheduleId", slot == null ? 0 : slot.scheduleId);
            // the cover of the streamer's latest stream, which the recorder offers again
            JsonObject last = null;
            for (State.Stream s : state.streams.values()) {
                if (s.streamerId == u.id && s.cover != null) last = s.cover;
            }
            o.add("lastCoverImageInfo", last == null ? null : last.deepCopy());
            return o;
        });
        srv.get("/onair/checkNgWords", req -> {
            checkNgWords(req.q("title"));
            return null;
        });
        srv.post("/onair/register", req -> {
            State.User u = me(req);
            checkNgWords(req.s("title"));
            Long categoryId = null;
            // the recorder sends 0 when no category was chosen
            if (req.body().has("categoryId") && !req.body().get("categoryId").isJsonNull()
                    && req.body().get("categoryId").getAsLong() != 0) {
                categoryId = req.body().get("categoryId").getAsLong();
                if (!state.categories.containsKey(categoryId)) throw new ApiError(400, "no such category");
            }
            JsonObject cover = cover(req.body().get("coverImageInfo"));
            State.Stream old = state.liveStreamOf(u.id);
            if (old != null) endStream(srv, old);
            State.Stream s = state.newStream(u, req.s("title"));
            s.categoryId = categoryId;
            if (req.s("accessPolicy") != null) s.accessPolicy = req.s("accessPolicy");
            if (req.s("liveMode") != null) s.liveMode = req.s("liveMode");
            s.backgroundType = req.s("backgroundType");
            s.seatType = req.s("seatType");
            s.archiving = req.body().has("archiving") && req.body().get("archiving").getAsBoolean();
            s.cover = cover;
            srv.chat.openRoom(s);
            for (Long f : u.followers) {
                State.User fan = state.users.get(f);
                if (fan != null && !fan.muted.contains(u.id)) {
                    state.notify(fan, "START_STREAM", u.name + " is live: " + s.title, State.link("stream/" + s.sid()), u.profileImageUrl);
                }
            }
            JsonObject o = new JsonObject();
            o.add("urlInfo", Views.urlInfo(s));
            return o;
        });
        srv.get("/onair/getStatus", req -> {
            State.Stream s = stream(req.q("streamId"));
            JsonObject o = new JsonObject();
            o.addProperty("status", s.status);
            o.add("bannedInfo", null);
            o.add("message", null);
            o.addProperty("playUrl", Views.playUrl(srv, s));
            o.addProperty("retryPeriodSec", 10);
            return o;
        });
        LocalApiServer.Handler currentInfo = req -> {
            State.Stream s = stream(req.q("streamId"));
            State.User streamer = state.users.get(s.streamerId);
            JsonObject o = new JsonObject();
            o.addProperty("streamId", s.sid());
            o.addProperty("streamerLevel", streamer == null ? 1 : Views.streamerLevel(streamer));
            o.addProperty("heartCount", s.heartCount);
            o.addProperty("rubyCount", s.rubyCount);
            o.addProperty("viewerCount", s.viewerCount());
            o.add("viewers", viewerRanking(s, null, Views.Kind.USER_RANKING));
            o.addProperty("guestStreamCount", 0);
            o.addProperty("retryPeriodSec", 10);
            o.addProperty("streamerType", "PERSONAL");
            State.Poll poll = state.polls.get(s.pollId);
            o.addProperty("pollId", poll == null ? 0 : poll.id);
            o.addProperty("pollCreatedTime", poll == null ? 0 : poll.createdTime);
            srv.pledges.addStatus(o, s);
            o.add("eventStat", s.onAir() ? srv.rankingEvents.runningStatOf(streamer) : null);
            o.addProperty("pkMatchId", srv.pk.liveMatchId(s.id));
            o.add("slotTinyInfos", null);
            o.add("talkStat", srv.debate.talkStat(s));
            return o;
        };
        srv.get("/onair/getCurrentInfo", currentInfo);
        // a multi-guest room's players ask here: the same, with the running debate's counts
        srv.get("/multiAudio/getCurrentInfo", currentInfo);
        srv.get("/onair/getViewers", req -> {
            State.Stream s = stream(req.q("streamId"));
            return Views.page(viewerRanking(s, state.userOfToken(req.token), Views.Kind.STREAMER_RANKING), Views.offset(req.q("next")), UserHandlers.limit(req, 50));
        });
        srv.get("/onair/getFollowingViewers", req -> {
            State.User u = me(req);
            State.Stream s = stream(req.q("streamId"));
            JsonArray a = new JsonArray();
            for (Long id : s.viewers) {
                State.User v = state.users.get(id);
                if (v != null && v.following.contains(u.id)) a.add(Views.userTiny(v));
            }
            return Views.page(a, 0, a.size() + 1);
        });
        srv.post("/onair/sendMessage", req -> {
            State.Stream s = myStream(req, req.s("streamId"));
            JsonObject d = new JsonObject();
            d.addProperty("message", req.s("message"));
            d.add("mentionUsers", new JsonArray());
            d.add("sender", Views.chatUser(state.users.get(s.streamerId), false));
            d.addProperty("sentAt", State.now() / 1000);
            srv.chat.broadcast(s.id, "ownerMessage", d);
            return null;
        });
        // the broadcaster's own play info (StreamerPlayInfoView), once its stream is sending
        srv.get("/onair/findChatRoom", req -> chatRoom(myStream(req, req.q("streamId"))));
        // the streamer turns a voice effect on or off: the stream's chat room is told (VoiceEffectData)
        srv.post("/voiceEffect/notify", req -> {
            State.Stream s = myStream(req, req.s("streamId"));
            if (!s.onAir()) throw new ApiError(400, "the stream has ended");
            JsonObject d = new JsonObject();
            d.add("user", Views.chatUser(state.users.get(s.streamerId), false));
            d.addProperty("activated", req.body().get("activated").getAsBoolean());
            d.addProperty("sentAt", State.now() / 1000);
            srv.chat.broadcast(s.id, "voiceEffect", d);
            return null;
        });
        srv.get("/onair/getPlayInfo", req -> {
            // the streamer's own play info (StreamerPlayInfoView): the stream, its chat room, who watches
            State.User me = me(req);
            State.Stream s = myStream(req, req.q("streamId"));
            // on air, the end is when the allowed time (4 h, as verify tells) runs out; on a channel slot, when the slot ends
            long end = s.scheduleId != 0 ? srv.channels.program(String.valueOf(s.scheduleId)).endTime : s.createdTime + 4 * 3600 * 1000L;
            JsonObject o = playHead(s, me, s.onAir() ? end : s.endedTime);
            o.add("pledge", null);
            o.add("archivedPledge", null);
            o.add("rankingEvent", s.onAir() ? srv.rankingEvents.runningOf(s.streamerId) : null);
            o.addProperty("pkMatchId", srv.pk.liveMatchId(s.id));
            o.add("channelWithFollowing", null);
            JsonArray viewers = new JsonArray();
            for (Long id : s.viewers) {
                State.User v = state.users.get(id);
                if (v != null) viewers.add(Views.userTiny(v));
            }
            o.add("viewers", viewers);
            return o;
        });
        srv.post("/onair/end", req -> {
            State.Stream s = myStream(req, req.s("streamId"));
            if (s.onAir()) endStream(srv, s);
            State.User u = state.users.get(s.streamerId);
            JsonObject o = new JsonObject();
            o.addProperty("heartCount", s.heartCount);
            o.addProperty("newFanCount", s.newFanCount);
            o.addProperty("rubyCount", s.rubyCount);
            o.addProperty("shareCount", s.shareCount);
            o.addProperty("totalFanCount", u.followers.size());
            o.addProperty("viewerCount", s.allViewers.size() + s.peakGuests);
            o.addProperty("rewardedRubyCount", s.rubyCount);
            o.add("timeInfo", Views.serverTime(s.createdTime, s.endedTime));
            return o;
        });
        srv.get("/onair/getResult", req -> {
            State.Stream s = stream(req.q("streamId"));
            State.User u = state.users.get(s.streamerId);
            JsonObject o = new JsonObject();
            o.addProperty("chatCount", s.chatCount);
            o.addProperty("viewerCount", s.allViewers.size() + s.peakGuests);
            o.addProperty("totalFanCount", u == null ? 0 : u.followers.size());
            o.addProperty("newFanCount", s.newFanCount);
            o.add("timeInfo", Views.serverTime(s.createdTime, s.onAir() ? 0 : s.endedTime));
            return o;
        });
        srv.post("/stream/delete", req -> {
            State.Stream s = myStream(req, req.s("streamId"));
            if (s.onAir()) endStream(srv, s);
            state.streams.remove(s.id);
            state.changed();
            return null;
        });

        // --- private streams: the streamer's invitations (unknown users fail)
        srv.post("/privateStream/sendInvitation", req -> {
            State.Stream s = myStream(req, req.s("streamId"));
            JsonArray fails = new JsonArray();
            int count = 0;
            for (com.google.gson.JsonElement id : req.body().getAsJsonArray("userIds")) {
                State.User u = state.user(id.getAsString());
                if (u == null) {
                    fails.add(id.getAsString());
                } else if (s.invited.add(u.id)) {
                    count++;
                    State.User streamer = state.users.get(s.streamerId);
                    state.notify(u, "INVITE_PRIVATE_STREAM", streamer.name + " invited you to a private stream: " + s.title,
                            State.link("stream/" + s.sid()), streamer.profileImageUrl);
                }
            }
            JsonObject o = new JsonObject();
            o.add("failList", fails);
            o.addProperty("invitationCount", count);
            return o;
        });
        // the streamer sends an invited viewer out of the private stream: no longer invited, no longer watching
        srv.post("/privateStream/kickout", req -> {
            State.Stream s = myStream(req, req.s("streamId"));
            State.User u = state.user(req.s("targetUserId"));
            if (u == null) throw new ApiError(404, "no such user");
            s.invited.remove(u.id);
            s.viewers.remove(u.id);
            state.changed();
            // the viewer's player ends on its kickoutStream; then its chat ends with the auth error
            JsonObject kicked = new JsonObject();
            kicked.add("user", Views.chatUser(u, false));
            kicked.addProperty("sentAt", State.now() / 1000);
            srv.chat.tell(s.id, u.id, "kickoutStream", kicked);
            srv.chat.authError(s.id, u.id);
            return null;
        });
        srv.get("/privateStream/getInvitationList", req -> {
            JsonArray ids = new JsonArray();
            for (Long id : myStream(req, req.q("streamId")).invited) ids.add(String.valueOf(id));
            JsonObject o = new JsonObject();
            o.add("invitationList", ids);
            return o;
        });
        // a viewer opening a private stream: whether its streamer invited the viewer
        srv.get("/privateStream/checkInvitation", req ->
                new com.google.gson.JsonPrimitive(stream(req.q("streamId")).invited.contains(me(req).id)));

        // --- viewer
        srv.get("/player/getPlayInfo", req -> {
            State.Stream s = stream(req.q("streamId"));
            State.User viewer = state.userOfToken(req.token);
            if (!mayWatch(s, viewer)) throw new ApiError(403, PRIVATE_REFUSAL);
            if (s.onAir()) join(s, viewer);
            return playInfo(s, viewer);
        });
        // the streamer saves the highlights of the stream: the list sent replaces the one held
        srv.post("/player/bookmark", req -> {
            State.Stream s = myStream(req, req.s("streamId"));
            List<JsonObject> list = new ArrayList<>();
            for (com.google.gson.JsonElement e : req.body().getAsJsonArray("bookmarkRequestList")) {
                JsonObject b = new JsonObject();
                b.addProperty("startPosition", e.getAsJsonObject().get("startPosition").getAsLong());
                b.addProperty("endPosition", e.getAsJsonObject().get("endPosition").getAsLong());
                if (b.get("endPosition").getAsLong() < b.get("startPosition").getAsLong()) throw new ApiError(400, "a highlight ends before it starts");
                list.add(b);
            }
            list.sort((a, b) -> Long.compare(a.get("startPosition").getAsLong(), b.get("startPosition").getAsLong()));
            s.bookmarks.clear();
            s.bookmarks.addAll(list);
            state.changed();
            return null;
        });
        srv.get("/player/findChatRoom", req -> {
            State.Stream s = stream(req.q("streamId"));
            if (!mayWatch(s, state.userOfToken(req.token))) throw new ApiError(403, PRIVATE_REFUSAL);
            return chatRoom(s);
        });
        srv.get("/player/syncInfo", req -> {
            State.Stream s = stream(req.q("streamId"));
            JsonObject o = new JsonObject();
            o.add("decorationList", DecorationHandlers.list(s));
            return o;
        });
        srv.get("/stream/getFanList", req -> {
            State.Stream s = stream(req.q("streamId"));
            State.User viewer = state.userOfToken(req.token);
            Map<Long, Long> score = new HashMap<>();
            for (State.Spend sp : state.spends) {
                if (sp.streamId == s.id) score.merge(sp.senderId, (long) sp.coins, Long::sum);
            }
            JsonObject o = new JsonObject();
            o.addProperty("myRankingScore", viewer == null ? 0 : score.getOrDefault(viewer.id, 0L));
            o.add("userFanRankingList", Views.ranked(state, score, viewer, Views.Kind.USER_RANKING));
            return o;
        });
        srv.post("/abuse/reportStream", req -> {
            State.User u = me(req);
            stream(req.s("streamId"));
            state.reports.add(new String[] {"stream", u.sid(), req.s("streamId"), req.rawBody});
            return null;
        });
        srv.post("/abuse/reportComment", req -> {
            State.User u = me(req);
            state.reports.add(new String[] {"comment", u.sid(), req.s("streamId"), req.rawBody});
            return null;
        });
        srv.post("/player/join", req -> {
            State.Stream s = stream(req.s("streamId"));
            if (!s.onAir()) throw new ApiError(404, "stream is not on air");
            join(s, state.userOfToken(req.token));
            return null;
        });
        srv.post("/player/leave", req -> {
            State.Stream s = stream(req.s("streamId"));
            State.User u = state.userOfToken(req.token);
            if (u != null) {
                s.viewers.remove(u.id);
            } else if (s.guestViewers > 0) {
                s.guestViewers--;
            }
            state.changed();
            return null;
        });
        srv.post("/player/watch", req -> {
            State.Stream s = stream(req.s("streamId"));
            State.User u = state.userOfToken(req.token);
            if (u != null) s.allViewers.add(u.id);
            return null;
        });

        // --- lists computed from the streams held
        LocalApiServer.Handler home = req -> {
            State.User viewer = state.userOfToken(req.token);
            JsonArray a = new JsonArray();
            for (State.Stream s : state.liveStreams()) {
                JsonObject c = new JsonObject();
                c.addProperty("type", "stream");
                c.add("data", Views.stream(srv, s, viewer));
                a.add(c);
            }
            a.add(categoriesSection());
            return a;
        };
        srv.get("/home/getMain", home);
        srv.get("/home/getMainContents", home);
        srv.get("/home/getFeaturedMain", req -> {
            State.User viewer = state.userOfToken(req.token);
            List<State.Stream> archives = new ArrayList<>();
            for (State.Stream s : state.streams.values()) {
                if (!s.onAir() && "PUBLIC".equals(s.accessPolicy)) archives.add(0, s);
            }
            JsonArray top = new JsonArray();
            for (State.User u : topFollowed(10)) {
                top.add(Views.streamer(state, u, viewer, Views.Kind.STREAMER));
            }
            JsonArray a = new JsonArray();
            a.add(featured("Live now", "featuredLives", Views.streams(srv, state.liveStreams(), viewer)));
            a.add(featured("Most followed", "featuredCelebrities", top));
            a.add(featured("Recent broadcasts", "featuredArchives",
                    Views.streams(srv, archives.subList(0, Math.min(20, archives.size())), viewer)));
            return a;
        });
        srv.get("/catchline/getInfo", req -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : state.catchlines) a.add(c.deepCopy());
            JsonObject o = new JsonObject();
            o.add("catchlineViewList", a);
            return o;
        });
        srv.get("/search/getAll", req -> {
            State.User viewer = state.userOfToken(req.token);
            int limit = UserHandlers.limit(req, 20);
            JsonObject o = new JsonObject();
            o.add("streamViews", Views.page(Views.streams(srv, matchingStreams(req.q("keyword")), viewer), 0, limit));
            o.add("streamerViews", Views.page(matchingStreamers(req.q("keyword"), null, viewer), 0, limit));
            o.add("channelViews", new JsonArray());
            return o;
        });
        srv.get("/search/getStreamList", req -> Views.page(
                Views.streams(srv, matchingStreams(req.q("keyword")), state.userOfToken(req.token)),
                Views.offset(req.q("next")), UserHandlers.limit(req, 20)));
        srv.get("/search/getStreamerList", req -> Views.page(
                matchingStreamers(req.q("keyword"), req.q("searchType"), state.userOfToken(req.token)),
                Views.offset(req.q("next")), UserHandlers.limit(req, 20)));
        srv.get("/search/getCountryList", req -> {
            JsonArray countries = new JsonArray();
            for (State.Stream s : state.liveStreams()) {
                String c = state.users.get(s.streamerId).country;
                if (!countries.contains(new com.google.gson.JsonPrimitive(c))) countries.add(c);
            }
            JsonObject o = new JsonObject();
            o.add("mainCountries", countries);
            o.add("countries", countries);
            return o;
        });
        srv.get("/search/getCountryStreams", req -> {
            List<State.Stream> list = new ArrayList<>();
            for (State.Stream s : state.liveStreams()) {
                if (state.users.get(s.streamerId).country.equalsIgnoreCase(String.valueOf(req.q("country")))) list.add(s);
            }
            JsonObject o = new JsonObject();
            o.add("streamView", Views.streams(srv, list, state.userOfToken(req.token)));
            return o;
        });
        srv.get("/search/getCategoryStreams", req -> {
            JsonArray a = new JsonArray();
            for (State.Stream s : state.liveStreams()) {
                if (s.categoryId != null && String.valueOf(s.categoryId).equals(req.q("categoryId"))) {
                    JsonObject v = new JsonObject();
                    v.add("streamView", Views.stream(srv, s, state.userOfToken(req.token)));
                    v.add("guestStreamerView", new JsonArray());
                    a.add(v);
                }
            }
            return a;
        });
        srv.get("/ranking/getStreamerList", req -> ranking(req));
        srv.get("/category/getList", req -> {
            JsonArray a = new JsonArray();
            for (Map.Entry<Long, String> c : state.categories.entrySet()) a.add(category(c.getKey()));
            return a;
        });
        srv.get("/category/getMain", req -> {
            State.User viewer = state.userOfToken(req.token);
            JsonArray a = new JsonArray();
            // the category page's tabs: every category (CategoryFragment reads them from this container)
            a.add(categoriesSection());
            for (State.Stream s : state.liveStreams()) {
                if (s.categoryId == null || !String.valueOf(s.categoryId).equals(req.q("categoryId"))) continue;
                JsonObject c = new JsonObject();
                c.addProperty("type", "stream");
                c.add("data", Views.stream(srv, s, viewer));
                a.add(c);
            }
            // an existing category's streamers (who went live in it, latest first), so one without live streams still
            // reads as there (CategoryListFragment takes a page without streamers or streams for a deleted category)
            Long categoryId = null;
            for (Long id : state.categories.keySet()) if (String.valueOf(id).equals(req.q("categoryId"))) categoryId = id;
            if (categoryId != null) {
                Set<State.User> streamers = new LinkedHashSet<>();
                List<State.Stream> streams = new ArrayList<>(state.streams.values());
                Collections.reverse(streams);
                for (State.Stream s : streams) if (categoryId.equals(s.categoryId)) streamers.add(state.users.get(s.streamerId));
                JsonArray data = new JsonArray();
                for (State.User u : streamers) data.add(Views.streamer(state, u, viewer, Views.Kind.STREAMER));
                JsonObject c = new JsonObject();
                c.addProperty("type", "streamers");
                c.add("data", data);
                a.add(c);
            }
            return a;
        });
        srv.get("/search/getMain", req -> {
            State.User viewer = state.userOfToken(req.token);
            JsonArray stars = new JsonArray();
            for (State.User u : topFollowed(10)) stars.add(Views.streamer(state, u, viewer, Views.Kind.STREAMER));
            JsonArray cats = new JsonArray();
            for (Long id : state.categories.keySet()) {
                List<State.Stream> list = new ArrayList<>();
                for (State.Stream s : state.liveStreams()) if (id.equals(s.categoryId)) list.add(s);
                if (list.isEmpty()) continue;
                JsonObject c = category(id);
                c.add("streams", Views.streams(srv, list, viewer));
                cats.add(c);
            }
            JsonObject o = new JsonObject();
            o.add("superStarStreamerViews", stars);
            o.add("categoryStreamViews", cats);
            return o;
        });
        srv.get("/search/getMainContents", req -> {
            State.User viewer = state.userOfToken(req.token);
            JsonArray cats = new JsonArray();
            for (Long id : state.categories.keySet()) cats.add(category(id));
            JsonArray low = new JsonArray();
            JsonArray countries = new JsonArray();
            for (State.Stream s : state.liveStreams()) {
                State.User u = state.users.get(s.streamerId);
                if (Views.streamerLevel(u) <= 2) {
                    JsonObject v = new JsonObject();
                    v.add("streamView", Views.stream(srv, s, viewer));
                    v.add("guestStreamerView", new JsonArray());
                    low.add(v);
                }
                if (!countries.contains(new com.google.gson.JsonPrimitive(u.country))) countries.add(u.country);
            }
            JsonObject o = new JsonObject();
            o.add("categories", cats);
            o.add("debateViews", srv.debate.searchViews(viewer));
            o.add("lowLevelStreamViews", low);
            o.add("mainCountries", countries);
            return o;
        });

        // --- hearts and gifts
        srv.get("/reaction/getPaidItemList", req -> giftList(null));
        srv.get("/reaction/getGiftItemMetaList", req -> giftList(req.q("itemIds")));
        srv.get("/reaction/getPremiumGiftMetaList", req -> giftList(req.q("itemIds")));
        srv.post("/reaction/sendHeart", req -> {
            State.Stream s = stream(req.s("streamId"));
            if (!s.onAir()) throw new ApiError(404, "stream is not on air");
            int n = req.body().has("timestamps") ? req.body().getAsJsonArray("timestamps").size() : 1;
            s.heartCount += n;
            State.User u = state.userOfToken(req.token);
            if (u != null) s.heartsBy.merge(u.id, n, Integer::sum);
            return null;
        });
        srv.post("/reaction/sendFlyingMessage", req -> {
            State.User u = me(req);
            State.Stream s = stream(req.s("streamId"));
            if (!s.onAir()) throw new ApiError(404, "stream is not on air");
            if (req.body().has("useInventoryItem") && req.body().get("useInventoryItem").getAsBoolean()) {
                throw new ApiError(400, "no flying message in the inventory");
            }
            String message = req.s("message") == null ? "" : req.s("message");
            spend(state, u, s, FLYING_MESSAGE_ITEM, "Flying message", FLYING_MESSAGE_PRICE);
            JsonObject d = new JsonObject();
            d.addProperty("key", "f" + state.spends.size());
            d.addProperty("message", message);
            d.addProperty("roomId", s.sid());
            d.add("sender", Views.chatUser(u, false));
            d.addProperty("sentAt", State.now() / 1000);
            d.addProperty("isNGMessage", false);
            d.addProperty("isFlyingMessage", true);
            s.chatCount++;
            srv.chat.broadcast(s.id, "message", d);
            srv.pk.pointsChanged(s.id);
            return null;
        });
        // flying messages are bought per message; the inventory holds none
        srv.get("/inventory/getFlyingMessageCount", req -> {
            me(req);
            return new com.google.gson.JsonPrimitive(0);
        });
        srv.post("/player/applog", req -> {
            stream(req.s("streamId"));
            JsonObject o = new JsonObject();
            o.addProperty("retryPeriodSec", 10);
            return o;
        });
        srv.post("/reaction/sendPremiumGift", req -> {
            State.User u = me(req);
            State.Stream s = stream(req.s("streamId"));
            if (!s.onAir()) throw new ApiError(404, "stream is not on air");
            State.GiftItem g = state.premiumGifts.get(req.s("itemId"));
            if (g == null) throw new ApiError(404, "no such premium gift: " + req.s("itemId"));
            String message = req.s("message") == null || req.s("message").isEmpty() ? g.defaultMessage : req.s("message");
            checkNgWords(message);
            giftChat(s, u, g, spend(state, u, s, g.itemId, g.name, g.price), message, 1);
            return premiumGift(g);
        });
        srv.post("/reaction/sendGift", req -> {
            State.User u = me(req);
            State.Stream s = stream(req.s("streamId"));
            if (!s.onAir()) throw new ApiError(404, "stream is not on air");
            State.GiftItem g = state.gifts.get(req.s("itemId"));
            if (g == null) throw new ApiError(404, "no such gift: " + req.s("itemId"));
            int amount = req.body().has("itemAmount") ? Math.max(1, req.body().get("itemAmount").getAsInt()) : 1;
            giftChat(s, u, g, spend(state, u, s, g.itemId, g.name + " x" + amount, g.price * amount),
                    u.name + " sent " + g.name, amount);
            return null;
        });
    }

    /** The ObsInfo of a registered cover (CoverImageInfo: svc, sid, oid, hash) that the upload store holds; null for none. */
    private JsonObject cover(com.google.gson.JsonElement info) throws ApiError {
        if (info == null || !info.isJsonObject()) return null;
        JsonObject o = info.getAsJsonObject().deepCopy();
        String svc = o.get("svc").getAsString();
        String sid = o.get("sid").getAsString();
        String oid = o.get("oid").getAsString();
        if (srv.obs.get(svc, sid, oid, o.has("hash") && !o.get("hash").isJsonNull() ? o.get("hash").getAsString() : null) == null) {
            throw new ApiError(400, "no such uploaded cover: " + oid);
        }
        o.addProperty("imageUrl", srv.obsObjectUrl(svc, sid, oid));
        return o;
    }

    /** Tells the stream's chat room of a gift (amount of it) that a viewer sent with the spend and message. */
    private void giftChat(State.Stream s, State.User u, State.GiftItem g, State.Spend sp, String message, int amount) {
        JsonObject d = new JsonObject();
        d.addProperty("key", "gift-" + state.spends.size());
        d.addProperty("message", message);
        d.add("type", null);
        d.addProperty("itemId", g.itemId);
        d.addProperty("displayName", u.name);
        d.addProperty("sentAt", sp.time / 1000);
        d.addProperty("isNGGift", false);
        d.add("sender", Views.chatUser(u, false));
        d.add("receiver", Views.chatUser(state.users.get(s.streamerId), false));
        d.addProperty("rubyAmount", sp.coins);
        d.addProperty("quantity", amount);
        d.addProperty("comboCount", amount);
        srv.chat.broadcast(s.id, state.premiumGifts.containsKey(g.itemId) ? "premiumGiftMessage" : "giftMessage", d);
        srv.pk.pointsChanged(s.id);
    }

    /** A viewer enters an on-air stream: the player's play info opens it, /player/join re-enters after a leave. */
    void join(State.Stream s, State.User u) {
        if (u != null) {
            s.viewers.add(u.id);
            s.allViewers.add(u.id);
            u.recentStreams.remove(s.id);
            u.recentStreams.add(0, s.id);
        } else {
            s.guestViewers++;
            s.peakGuests = Math.max(s.peakGuests, s.guestViewers);
        }
        s.peakViewers = (int) Math.max(s.peakViewers, s.viewerCount());
        state.changed();
    }

    private JsonObject category(Long id) {
        JsonObject o = new JsonObject();
        o.addProperty("defaultName", state.categories.get(id));
        o.addProperty("id", id);
        o.addProperty("name", state.categories.get(id));
        return o;
    }

    /** The "categories" container of a home or category page: every category. */
    private JsonObject categoriesSection() {
        JsonArray categories = new JsonArray();
        for (Long id : state.categories.keySet()) categories.add(category(id));
        JsonObject c = new JsonObject();
        c.addProperty("type", "categories");
        c.add("data", categories);
        return c;
    }

    private List<State.User> topFollowed(int n) {
        List<State.User> list = new ArrayList<>(state.users.values());
        list.removeIf(u -> u.followers.isEmpty());
        list.sort((a, b) -> Integer.compare(b.followers.size(), a.followers.size()));
        return list.subList(0, Math.min(n, list.size()));
    }

    /**
     * Takes coins from a user (free coins first) and records it; with a stream, its streamer receives them (an item
     * of the shop has none).
     */
    static State.Spend spend(State state, State.User u, State.Stream s, String itemId, String title, int cost) throws ApiError {
        if (u.coins() < cost) throw new ApiError(450, "not enough coins"); // the app's code for too few coins
        int fromFree = Math.min(u.freeCoins, cost);
        u.freeCoins -= fromFree;
        u.paidCoins -= cost - fromFree;
        u.spent += cost;
        State.Spend sp = new State.Spend();
        if (s != null) {
            State.User streamer = state.users.get(s.streamerId);
            streamer.rubies += cost;
            s.rubyCount += cost;
            sp.receiverId = streamer.id;
            sp.streamId = s.id;
        }
        sp.time = State.now();
        sp.senderId = u.id;
        sp.itemId = itemId;
        sp.title = title;
        sp.coins = cost;
        state.spends.add(sp);
        state.changed();
        return sp;
    }

    /** A titled section of a home tab: its title, type and data. */
    static JsonObject featured(String title, String type, com.google.gson.JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("type", type);
        o.add("data", data);
        return o;
    }

    static void checkNgWords(String title) throws ApiError {
        String t = title == null ? "" : title.toLowerCase(Locale.ROOT);
        for (String w : NG_WORDS) {
            if (t.contains(w)) throw new ApiError(400, "the title holds a word that is not allowed");
        }
    }

    /**
     * The fields a play info (StreamerPlayInfoView, ViewerPlayInfoView) starts with: the stream, where to play and
     * chat, its time (ending at end) and rubies.
     */
    private JsonObject playHead(State.Stream s, State.User viewer, long end) {
        JsonObject o = new JsonObject();
        o.add("stream", Views.stream(srv, s, viewer, Views.Kind.FOLLOWING));
        o.addProperty("status", s.status);
        o.addProperty("playUrl", Views.playUrl(srv, s));
        o.addProperty("rtmpPlayUrl", Views.rtmpPlayUrl(s));
        o.addProperty("chatRoomUrl", srv.chat.roomUrl(s));
        o.add("chatArchivedPath", null);
        o.addProperty("downloadBasePath", srv.url());
        o.add("timeInfo", Views.serverTime(s.createdTime, end));
        o.addProperty("rubyCount", s.rubyCount);
        o.addProperty("retryPeriodSec", 10);
        o.add("waterMarkUrl", null);
        return o;
    }

    /** ViewerPlayInfoView of a stream as the given viewer sees it. */
    JsonObject playInfo(State.Stream s, State.User viewer) {
        State.User streamer = state.users.get(s.streamerId);
        JsonObject o = playHead(s, viewer, s.onAir() ? 0 : s.endedTime);
        o.add("pledge", s.onAir() ? srv.pledges.viewOf(s) : null);
        o.add("archivedPledge", s.onAir() ? null : srv.pledges.viewOf(s));
        o.add("rankingEvent", s.onAir() ? srv.rankingEvents.runningOf(s.streamerId) : null);
        o.addProperty("pkMatchId", srv.pk.liveMatchId(s.id));
        o.addProperty("blockedByViewer", viewer != null && streamer != null && viewer.blocked.contains(streamer.id));
        o.add("channelWithFollowing", srv.channels.withFollowingOf(s, viewer));
        o.add("viewers", viewerRanking(s, viewer, Views.Kind.USER_RANKING));
        o.addProperty("viewerSentHeartCount", viewer == null ? 0 : s.heartsBy.getOrDefault(viewer.id, 0));
        o.add("watchLogTransmissionIntervalSecs", new JsonArray());
        JsonArray bookmarks = new JsonArray();
        for (JsonObject b : s.bookmarks) bookmarks.add(b.deepCopy());
        o.add("bookmarks", bookmarks);
        o.add("guestStreamViewMode", null);
        o.addProperty("guestStreamCount", 0);
        return o;
    }

    private JsonObject chatRoom(State.Stream s) throws ApiError {
        if (!s.onAir()) throw new ApiError(404, "chat room closed");
        JsonObject o = new JsonObject();
        o.addProperty("url", srv.chat.roomUrl(s));
        return o;
    }

    /** Ends a stream: ARCHIVED when registered with archiving, else FINISHED; off the lists, its chat room closed. */
    static void endStream(LocalApiServer srv, State.Stream s) {
        s.status = s.archiving ? "ARCHIVED" : "FINISHED";
        s.endedTime = State.now();
        s.viewers.clear();
        s.guestViewers = 0;
        srv.state.changed();
        srv.chat.closeRoom(s.id);
    }

    /** Whether the user may watch the stream: any stream but a private one, which only its streamer and invited users. */
    static boolean mayWatch(State.Stream s, State.User u) {
        return !"PRIVATE".equals(s.accessPolicy) || (u != null && (u.id == s.streamerId || s.invited.contains(u.id)));
    }

    /** Viewers of a stream ranked by the coins they gave in it (UserRankingView). */
    JsonArray viewerRanking(State.Stream s, State.User viewer, Views.Kind kind) {
        Map<Long, Long> score = new HashMap<>();
        // who watches lists every viewer; a fan ranking only those who gave (a fan with no coins is no No. 1)
        if (kind == Views.Kind.STREAMER_RANKING) for (Long id : s.viewers) score.put(id, 0L);
        for (State.Spend sp : state.spends) {
            if (sp.streamId == s.id) score.merge(sp.senderId, (long) sp.coins, Long::sum);
        }
        return Views.ranked(state, score, viewer, kind);
    }

    private List<State.Stream> matchingStreams(String keyword) {
        String k = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        List<State.Stream> list = new ArrayList<>();
        for (State.Stream s : state.liveStreams()) {
            State.User u = state.users.get(s.streamerId);
            if (s.title.toLowerCase(Locale.ROOT).contains(k) || u.name.toLowerCase(Locale.ROOT).contains(k)) list.add(s);
        }
        return list;
    }

    /** Users whose name (searchType NAME), display id (DISPLAY_ID) or either (NAME_DISPLAY_ID, none) holds the keyword. */
    private JsonArray matchingStreamers(String keyword, String searchType, State.User viewer) {
        String k = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        boolean byName = !"DISPLAY_ID".equals(searchType);
        boolean byDisplayId = !"NAME".equals(searchType);
        JsonArray a = new JsonArray();
        for (State.User u : state.users.values()) {
            if ((byName && u.name.toLowerCase(Locale.ROOT).contains(k)) || (byDisplayId && u.displayId.toLowerCase(Locale.ROOT).contains(k))) {
                a.add(Views.streamer(state, u, viewer, Views.Kind.FOLLOWING));
            }
        }
        return a;
    }

    /** Streamer ranking: order EARNER / SPENT_COIN / FOLLOW / VIEWER / PK_SCORE over period DAILY / WEEKLY / MONTHLY. */
    private JsonArray ranking(Req req) {
        // the app passes (type, period) in the (period, order) slots, so each value is recognised by its name
        String order = null;
        String period = "DAILY";
        for (String v : new String[] {req.q("period"), req.q("order")}) {
            if (v == null) continue;
            if (v.equals("DAILY") || v.equals("WEEKLY") || v.equals("MONTHLY")) period = v; else order = v;
        }
        long since = State.now() - ("MONTHLY".equals(period) ? 30L : "WEEKLY".equals(period) ? 7L : 1L) * 24 * 3600 * 1000;
        Map<Long, Long> score = new HashMap<>();
        if ("EARNER".equals(order) || "SPENT_COIN".equals(order)) {
            for (State.Spend sp : state.spends) {
                if (sp.time < since) continue;
                score.merge("EARNER".equals(order) ? sp.receiverId : sp.senderId, (long) sp.coins, Long::sum);
            }
        } else if ("FOLLOW".equals(order)) {
            for (State.User u : state.users.values()) {
                if (!u.followers.isEmpty()) score.put(u.id, (long) u.followers.size());
            }
        } else if ("PK_SCORE".equals(order)) {
            score.putAll(srv.pk.scores(since));
        } else if ("VIEWER".equals(order)) {
            for (State.Stream s : state.streams.values()) {
                if (s.onAir() || s.endedTime >= since) score.merge(s.streamerId, (long) s.allViewers.size() + s.peakGuests, Long::sum);
            }
        }
        State.User viewer = state.userOfToken(req.token);
        JsonArray a = new JsonArray();
        for (Long id : Views.sorted(score)) {
            State.User u = state.users.get(id);
            if (u == null || score.get(id) <= 0) continue;
            JsonObject v = Views.streamer(state, u, viewer, Views.Kind.RANKING);
            v.addProperty("rankingScore", score.get(id));
            v.add("recentPKResult", srv.pk.recentResult(u.id, viewer));
            a.add(v);
        }
        return a;
    }

    /** PremiumGiftView of a premium gift. */
    private static JsonObject premiumGift(State.GiftItem g) {
        JsonObject v = new JsonObject();
        v.addProperty("itemId", g.itemId);
        v.addProperty("coinType", "COIN");
        v.addProperty("price", g.price);
        v.addProperty("updatedTime", 0);
        v.addProperty("displayName", g.name);
        JsonObject assets = new JsonObject();
        assets.addProperty("thumbnailUrl", "");
        assets.addProperty("miniUrl", "");
        assets.add("animationUrls", new JsonArray());
        assets.addProperty("defaultMsg", g.defaultMessage);
        v.add("assets", assets);
        return v;
    }

    /** GiftListView of the catalog (all of it, or the given comma-separated ids). */
    private JsonObject giftList(String itemIds) {
        List<String> wanted = itemIds == null || itemIds.isEmpty() ? null : java.util.Arrays.asList(itemIds.split(","));
        JsonArray a = new JsonArray();
        for (State.GiftItem g : state.gifts.values()) {
            if (wanted != null && !wanted.contains(g.itemId)) continue;
            JsonObject v = new JsonObject();
            v.addProperty("itemId", g.itemId);
            v.addProperty("coinType", "COIN");
            v.addProperty("price", g.price);
            v.addProperty("updatedTime", 0);
            v.addProperty("name", g.name);
            JsonObject assets = new JsonObject();
            assets.addProperty("thumbnailUrl", "");
            assets.addProperty("miniUrl", "");
            assets.addProperty("particleEffectCount", 0);
            assets.addProperty("comboCountDuration", 3000);
            assets.addProperty("imageType", "NOR");
            assets.addProperty("animationUrl", "");
            assets.addProperty("particleUrl", "");
            assets.addProperty("particleImgType", "SMALL");
            v.add("assets", assets);
            v.addProperty("giftItemType", "NORMAL");
            v.add("referenceItemId", null);
            v.addProperty("originalPrice", g.price);
            v.addProperty("vip", false);
            a.add(v);
        }
        JsonObject o = new JsonObject();
        o.add("giftItems", a);
        o.add("giftList", a);
        JsonArray premium = new JsonArray();
        for (State.GiftItem g : state.premiumGifts.values()) {
            if (wanted == null || wanted.contains(g.itemId)) premium.add(premiumGift(g));
        }
        o.add("premiumGifts", premium);
        JsonObject flying = new JsonObject();
        flying.addProperty("coinType", "COIN");
        flying.addProperty("duration", 5000);
        flying.addProperty("itemId", FLYING_MESSAGE_ITEM);
        flying.addProperty("price", FLYING_MESSAGE_PRICE);
        o.add("flyingMessage", flying);
        return o;
    }
}
