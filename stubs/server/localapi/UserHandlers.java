/*
 * Local stand-in API server: accounts and people. Sign-in (an SNS sign-in stand-in: the SNS token
 * itself names the SNS account), sessions and tokens, profile (a first gender or birthday earns the reward that
 * authenticate announces), follows, blocks, push settings, streamer pages, notifications, coin balance and history.
 */
package localapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import localapi.LocalApiServer.ApiError;
import localapi.LocalApiServer.Req;

final class UserHandlers {

    private final LocalApiServer srv;
    private final State state;

    UserHandlers(LocalApiServer srv) {
        this.srv = srv;
        this.state = srv.state;
    }

    /** The signed-in user of the request's X-Line-Live-AccessToken, or 401. */
    static State.User me(State state, Req req) throws ApiError {
        State.User u = state.userOfToken(req.token);
        if (u == null) {
            // 480 is the app's "token expired" answer: AuthRequestManager refreshes the token and retries
            if (req.token != null) throw new ApiError(480, "access token expired or unknown");
            throw new ApiError(401, "login required");
        }
        return u;
    }

    static State.User target(State state, String id) throws ApiError {
        State.User u = state.user(id);
        if (u == null) throw new ApiError(404, "no such user: " + id);
        return u;
    }

    void register() {
        // --- sign-in and sessions
        srv.post("/user/authenticate", req -> {
            String identity = identity(req.s("snsType"), req.s("token"));
            String preAuth = State.newToken();
            state.preAuthTokens.put(preAuth, identity);
            JsonObject o = new JsonObject();
            o.addProperty("needSignUp", !state.usersBySns.containsKey(identity));
            o.addProperty("preAuthToken", preAuth);
            o.addProperty("registerAvailableAge", 14);
            o.addProperty("profileUpdateRewardCoin", State.PROFILE_UPDATE_REWARD_COINS);
            o.addProperty("snsProfileImgUrl", "");
            o.add("registerAvailableAgeMap", new JsonObject());
            o.addProperty("userPrivacyPolicyOn", state.userPrivacyPolicyOn);
            o.add("name", null);
            return o;
        });
        srv.post("/user/auth/signUp", req -> {
            String identity = resolveIdentity(req);
            if (state.usersBySns.containsKey(identity)) {
                throw new ApiError(409, "account already exists");
            }
            String country = req.s("country");
            State.User u = state.createUser(identity, req.s("name"), country);
            return loginInfo(u, state.newSession(u), true);
        });
        srv.post("/user/auth/login", req -> {
            Long id = state.usersBySns.get(resolveIdentity(req));
            if (id == null) throw new ApiError(404, "no account for this SNS account; sign up first");
            State.User u = state.users.get(id);
            return loginInfo(u, state.newSession(u), false);
        });
        srv.post("/user/refreshAccessToken", req -> {
            State.Session old = state.sessionsByRefresh.get(req.s("refreshToken"));
            if (old == null) throw new ApiError(401, "invalid refresh token");
            state.dropSession(old);
            State.Session s = state.newSession(state.users.get(old.userId));
            return tokenInfo(s);
        });
        srv.post("/user/logout", req -> {
            State.Session s = state.sessionsByAccess.get(req.token);
            if (s == null) s = state.sessionsByRefresh.get(req.s("refreshToken"));
            if (s != null) state.dropSession(s);
            return null;
        });
        srv.post("/user/invalidateOldToken", req -> {
            State.User u = me(state, req);
            for (Iterator<State.Session> it = new ArrayList<>(state.sessionsByAccess.values()).iterator(); it.hasNext(); ) {
                State.Session s = it.next();
                if (s.userId == u.id && !s.accessToken.equals(req.token)) state.dropSession(s);
            }
            return null;
        });
        srv.post("/user/deleteAccount", req -> {
            State.User u = me(state, req);
            for (State.Session s : new ArrayList<>(state.sessionsByAccess.values())) {
                if (s.userId == u.id) state.dropSession(s);
            }
            for (State.User other : state.users.values()) {
                other.following.remove(u.id);
                other.followers.remove(u.id);
            }
            State.Stream live = state.liveStreamOf(u.id);
            if (live != null) StreamHandlers.endStream(srv, live);
            // the user's streams, archives too, go with the user: lists show no stream without its streamer
            state.streams.values().removeIf(s -> s.streamerId == u.id);
            state.usersBySns.keySet().removeAll(u.snsAccounts.values());
            state.users.remove(u.id);
            state.changed();
            return null;
        });
        // --- linked SNS accounts
        srv.get("/user/getSnsAccount", req -> {
            State.User u = me(state, req);
            JsonObject o = new JsonObject();
            for (java.util.Map.Entry<String, String> e : u.snsAccounts.entrySet()) {
                String snsUserId = e.getValue().substring(e.getKey().length() + 1);
                JsonObject v = new JsonObject();
                v.addProperty("snsType", e.getKey());
                v.addProperty("userId", u.sid());
                v.addProperty("snsUserId", snsUserId);
                v.addProperty("snsUserName", snsUserId);
                v.addProperty("validToken", true);
                o.add(e.getKey(), v);
            }
            return o;
        });
        srv.post("/user/registerSnsAccount", req -> {
            State.User u = me(state, req);
            String identity = identity(req.s("snsType"), req.s("token"));
            Long owner = state.usersBySns.get(identity);
            if (owner != null && owner != u.id) throw new ApiError(409, "this SNS account belongs to another user");
            String old = u.snsAccounts.put(req.s("snsType"), identity);
            if (old != null) state.usersBySns.remove(old);
            state.usersBySns.put(identity, u.id);
            return null;
        });
        srv.post("/user/deleteSnsAccount", req -> {
            State.User u = me(state, req);
            if (!u.snsAccounts.containsKey(req.s("snsType"))) throw new ApiError(404, "not linked: " + req.s("snsType"));
            if (u.snsAccounts.size() <= 1) throw new ApiError(400, "the last sign-in account can't be removed");
            state.usersBySns.remove(u.snsAccounts.remove(req.s("snsType")));
            return loginInfo(u, state.sessionsByAccess.get(req.token), false);
        });
        // --- SNS profiles linked to the public profile; the SNS token names the profile, as for sign-in
        srv.get("/user/getSnsProfileList", req -> {
            JsonObject o = new JsonObject();
            o.add("snsUserProfileList", snsProfiles(me(state, req)));
            return o;
        });
        srv.post("/user/updateSnsProfile", req -> {
            State.User u = me(state, req);
            String name = identity(req.s("snsType"), req.s("token")).substring(req.s("snsType").length() + 1);
            u.snsProfiles.put(req.s("snsType"), name);
            state.changed();
            return snsProfile(req.s("snsType"), name);
        });
        srv.post("/user/deleteSnsProfile", req -> {
            State.User u = me(state, req);
            if (u.snsProfiles.remove(req.s("snsType")) == null) throw new ApiError(404, "not linked: " + req.s("snsType"));
            state.changed();
            return null;
        });
        srv.get("/user/identifyCountry", req -> {
            String country = countryOfSim(req.q("simOperator"));
            JsonObject o = new JsonObject();
            o.addProperty("needLogin", false);
            o.addProperty("country", country);
            o.add("terms", MiscHandlers.terms(srv));
            return o;
        });

        // --- my data
        srv.get("/user/getUserAppData", req -> {
            State.User u = me(state, req);
            JsonObject o = new JsonObject();
            o.addProperty("country", u.country);
            o.addProperty("userId", u.sid());
            o.addProperty("streamerLevel", Views.streamerLevel(u));
            o.addProperty("userLevel", Views.userLevel(u));
            o.add("schedules", srv.channels.schedulesOf(u.id));
            o.add("equipItem", Views.equipItem());
            o.addProperty("vipUser", false);
            o.add("gemBenefit", null);
            o.add("serverTime", Views.serverTime(u.createdTime, 0));
            return o;
        });
        srv.get("/user/getMyHome", req -> {
            State.User u = me(state, req);
            JsonObject o = new JsonObject();
            o.add("streamer", Views.streamer(state, u, u, Views.Kind.STREAMER));
            o.add("coinBalance", Views.balance(u));
            o.addProperty("displayId", u.displayId);
            o.addProperty("ongoingPledge", false);
            o.add("profileImageInfoList", profileImages(u));
            o.addProperty("inventoryNotification", false);
            o.addProperty("purchasableFirstProduct", false);
            o.addProperty("itemShopNotification", false);
            o.add("vipUserTimeInfo", null);
            o.add("vipBadgeType", null);
            return o;
        });
        srv.get("/user/getMyProfile", req -> {
            State.User u = me(state, req);
            JsonObject o = new JsonObject();
            o.add("user", Views.userTiny(u));
            o.addProperty("displayIdModifiable", true);
            o.add("snsUserProfileList", snsProfiles(u));
            o.addProperty("birthday", u.birthday);
            o.addProperty("openBirthday", u.openBirthday);
            return o;
        });
        srv.get("/user/getMyStat", req -> {
            State.User u = me(state, req);
            JsonObject o = new JsonObject();
            o.add("streamer", Views.streamer(state, u, u, Views.Kind.TINY));
            o.add("coinBalance", Views.balance(u));
            JsonObject ruby = new JsonObject();
            ruby.addProperty("current", u.rubies);
            ruby.addProperty("cashOut", 0);
            ruby.addProperty("accumulatedTotal", u.rubies);
            o.add("rubyBalance", ruby);
            int archived = 0;
            for (State.Stream s : state.streams.values()) {
                if (s.streamerId == u.id && !s.onAir()) archived++;
            }
            o.addProperty("archivedCount", archived);
            return o;
        });
        srv.post("/user/updateProfile", req -> {
            State.User u = me(state, req);
            if (req.s("name") != null) u.name = req.s("name");
            if (req.s("gender") != null) u.gender = req.s("gender");
            if (req.s("description") != null) u.description = req.s("description");
            if (req.s("birthDay") != null) u.birthday = req.s("birthDay");
            if (req.s("country") != null) u.country = req.s("country");
            if (req.s("openBirthday") != null) u.openBirthday = req.body().get("openBirthday").getAsBoolean();
            // the reward the sign-up's optional profile step offers, for a gender or birthday given
            if (!u.profileRewarded && (!"NONE".equals(u.gender) || !u.birthday.isEmpty())) {
                u.profileRewarded = true;
                u.freeCoins += State.PROFILE_UPDATE_REWARD_COINS;
            }
            state.changed();
            return null;
        });
        srv.post("/user/updateDisplayId", req -> {
            State.User u = me(state, req);
            String id = req.s("displayId");
            if (id == null || id.isEmpty()) throw new ApiError(400, "displayId required");
            for (State.User other : state.users.values()) {
                if (other != u && id.equalsIgnoreCase(other.displayId)) throw new ApiError(409, "displayId taken");
            }
            u.displayId = id;
            state.changed();
            return null;
        });
        srv.get("/user/getProfileImageInfoList", req -> profileImages(me(state, req)));
        // the photos in the order given, each one the upload store holds; the first is the main profile image
        srv.post("/user/updateProfileImages", req -> {
            State.User u = me(state, req);
            List<JsonObject> images = new ArrayList<>();
            for (com.google.gson.JsonElement e : req.body().getAsJsonArray("profileImageInfos")) {
                JsonObject info = e.getAsJsonObject();
                String svc = info.get("svc").getAsString();
                String sid = info.get("sid").getAsString();
                String oid = info.get("oid").getAsString();
                if (srv.obs.get(svc, sid, oid, info.has("hash") && !info.get("hash").isJsonNull()
                        ? info.get("hash").getAsString() : null) == null) {
                    throw new ApiError(400, "no such uploaded image: " + oid);
                }
                JsonObject image = info.deepCopy();
                image.addProperty("imageUrl", srv.obsObjectUrl(svc, sid, oid));
                images.add(image);
            }
            u.profileImages.clear();
            u.profileImages.addAll(images);
            u.profileImageUrl = images.isEmpty() ? "" : images.get(0).get("imageUrl").getAsString();
            state.changed();
            return profileImages(u);
        });
        srv.get("/user/getStreamList", req -> {
            State.User u = req.q("streamerId") != null ? target(state, req.q("streamerId")) : me(state, req);
            return streamsOf(u, state.userOfToken(req.token), req.q("next"), limit(req, 20), true);
        });
        srv.get("/user/getRecentStreamList", req -> {
            State.User u = me(state, req);
            List<State.Stream> list = new ArrayList<>();
            for (Long id : u.recentStreams) {
                State.Stream s = state.streams.get(id);
                if (s != null) list.add(s);
            }
            return Views.streams(srv, list, u);
        });
        srv.post("/user/flushRecentStreamList", req -> {
            me(state, req).recentStreams.clear();
            return null;
        });

        // --- follows
        srv.post("/user/follow", req -> {
            State.User u = me(state, req);
            State.User t = target(state, req.s("streamerId"));
            if (t == u) throw new ApiError(400, "cannot follow yourself");
            if (u.following.add(t.id)) {
                t.followers.add(u.id);
                State.Stream live = state.liveStreamOf(t.id);
                if (live != null) live.newFanCount++;
                state.notify(t, "CMS_PUSH_NOTIFICATION", u.name + " started following you", State.link("user/" + u.sid()), u.profileImageUrl);
            }
            return Views.streamer(state, t, u, Views.Kind.STREAMER);
        });
        srv.post("/user/unfollow", req -> {
            State.User u = me(state, req);
            State.User t = target(state, req.s("streamerId"));
            u.following.remove(t.id);
            t.followers.remove(u.id);
            state.changed();
            return Views.streamer(state, t, u, Views.Kind.STREAMER);
        });
        srv.get("/user/getFollowingList", req -> {
            State.User u = me(state, req);
            JsonArray a = new JsonArray();
            for (Long id : u.following) {
                State.User t = state.users.get(id);
                if (t != null) a.add(Views.streamer(state, t, u, Views.Kind.FOLLOWING));
            }
            return Views.page(a, Views.offset(req.q("next")), 20);
        });
        srv.get("/streamer/getFollowerList", req -> {
            State.User t = target(state, req.q("streamerId"));
            State.User viewer = state.userOfToken(req.token);
            JsonArray a = new JsonArray();
            for (Long id : t.followers) {
                State.User f = state.users.get(id);
                if (f != null) a.add(Views.streamer(state, f, viewer, Views.Kind.VIEWER));
            }
            return Views.page(a, Views.offset(req.q("next")), limit(req, 20));
        });
        srv.get("/streamer/getFanList", req -> {
            State.User t = target(state, req.q("streamerId"));
            return Views.page(fanRanking(t.id, -1, state.userOfToken(req.token)),
                    Views.offset(req.q("next")), limit(req, 20));
        });
        // the StreamerViews of the given ids, by id (ids of no user are left out): the recorders' recent invitations
        srv.post("/streamer/getStreamerListByIds", req -> {
            State.User viewer = state.userOfToken(req.token);
            JsonObject o = new JsonObject();
            for (com.google.gson.JsonElement id : req.body().getAsJsonArray("streamerIds")) {
                State.User u = state.user(id.getAsString());
                if (u != null) o.add(id.getAsString(), Views.streamer(state, u, viewer, Views.Kind.STREAMER));
            }
            return o;
        });
        srv.get("/streamer/getHome", req -> streamerHome(req));
        srv.get("/streamer/getProfile", req -> streamerHome(req));
        // the streamer page shows the live stream from getHome (onairStream): its list holds the others
        srv.get("/streamer/getStreamList", req -> streamsOf(target(state, req.q("streamerId")),
                state.userOfToken(req.token), req.q("next"), limit(req, 20), false));

        // --- blocks
        srv.post("/user/block", req -> {
            State.User u = me(state, req);
            State.User t = target(state, req.s("userId"));
            u.blocked.add(t.id);
            u.following.remove(t.id);
            t.followers.remove(u.id);
            state.changed();
            return null;
        });
        srv.post("/user/unblock", req -> {
            me(state, req).blocked.remove(Long.parseLong(req.s("userId")));
            state.changed();
            return null;
        });
        srv.get("/user/getBlockList", req -> {
            State.User u = me(state, req);
            JsonArray a = new JsonArray();
            for (Long id : u.blocked) {
                State.User t = state.users.get(id);
                if (t == null) continue;
                JsonObject v = Views.userTiny(t);
                v.addProperty("blockType", "USER_BLOCK");
                a.add(v);
            }
            return Views.page(a, Views.offset(req.q("next")), 20);
        });
        srv.get("/user/getCommentBlockIdList", req -> {
            JsonArray a = new JsonArray();
            for (Long id : me(state, req).blocked) a.add(String.valueOf(id));
            return a;
        });

        // --- push settings
        srv.get("/user/getPushSetting", req -> {
            JsonObject o = new JsonObject();
            o.add("push", me(state, req).pushSetting());
            return o;
        });
        srv.post("/user/updatePushSetting", req -> {
            State.User u = me(state, req);
            for (String k : u.pushSetting().keySet()) {
                if (req.body().has(k)) u.pushSetting().addProperty(k, req.body().get(k).getAsBoolean());
            }
            JsonObject o = new JsonObject();
            o.add("push", u.pushSetting());
            return o;
        });
        srv.get("/user/getLivePushSetting", req -> {
            State.User u = me(state, req);
            JsonArray a = new JsonArray();
            for (Long id : u.following) {
                State.User t = state.users.get(id);
                if (t == null) continue;
                JsonObject v = new JsonObject();
                v.addProperty("livePushSetting", !u.muted.contains(id));
                v.add("streamer", Views.streamer(state, t, u, Views.Kind.TINY));
                a.add(v);
            }
            return Views.page(a, Views.offset(req.q("next")), 20);
        });
        srv.post("/user/updateFollowingAlert", req -> {
            State.User u = me(state, req);
            long id = target(state, req.s("streamerId")).id;
            if (req.body().get("setting").getAsBoolean()) u.muted.remove(id); else u.muted.add(id);
            return null;
        });

        // --- notifications
        srv.get("/notification/getList", req -> {
            State.User u = me(state, req);
            JsonObject o = new JsonObject();
            o.addProperty("unreadCount", state.unreadCount(u));
            JsonArray a = new JsonArray();
            for (State.Notification n : u.notifications) {
                JsonObject v = new JsonObject();
                v.addProperty("message", n.message);
                v.addProperty("destination", n.destination);
                v.addProperty("imageResource", n.imageResource);
                v.addProperty("sentTime", n.sentTime);
                v.addProperty("notificationType", n.type);
                a.add(v);
                n.read = true;
            }
            o.add("notifications", a);
            return o;
        });
        srv.get("/notification/getNewCount", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("unreadCount", state.unreadCount(me(state, req)));
            return o;
        });
        srv.get("/notification/getRedDot", req -> {
            State.User u = me(state, req);
            JsonObject map = new JsonObject();
            long latest = u.notifications.isEmpty() ? 0 : u.notifications.get(0).sentTime;
            map.addProperty("notification", latest);
            JsonObject o = new JsonObject();
            o.add("redDotMap", map);
            return o;
        });

        // --- coins
        srv.get("/billing/user/getCoinBalance", req -> Views.balance(me(state, req)));
        srv.get("/billing/user/getCoinChargeHistoryList", req -> {
            State.User u = me(state, req);
            JsonArray a = new JsonArray();
            a.add(history(State.SIGNUP_FREE_COINS, "signup_bonus", u.createdTime, "Sign-up bonus", "PAY"));
            return Views.page(a, Views.offset(req.q("next")), 20);
        });
        srv.get("/billing/user/getCoinUseHistoryList", req -> {
            State.User u = me(state, req);
            JsonArray a = new JsonArray();
            for (int i = state.spends.size() - 1; i >= 0; i--) {
                State.Spend sp = state.spends.get(i);
                if (sp.senderId == u.id) a.add(history(sp.coins, sp.itemId, sp.time, sp.title, "PAY"));
            }
            return Views.page(a, Views.offset(req.q("next")), 20);
        });
    }

    private JsonObject streamerHome(Req req) throws ApiError {
        State.User t = target(state, req.q("streamerId"));
        State.User viewer = state.userOfToken(req.token);
        JsonObject o = new JsonObject();
        o.addProperty("block", viewer != null && viewer.blocked.contains(t.id));
        o.addProperty("following", viewer != null && viewer.following.contains(t.id));
        o.addProperty("livePushSetting", viewer != null && viewer.following.contains(t.id) && !viewer.muted.contains(t.id));
        o.add("streamer", Views.streamer(state, t, viewer, Views.Kind.STREAMER));
        o.add("applicant", null);
        o.addProperty("blockedByStreamer", viewer != null && t.blocked.contains(viewer.id));
        o.addProperty("ongoingPledge", false);
        o.add("profileImageInfoList", profileImages(t));
        o.add("snsUserProfileList", snsProfiles(t));
        o.add("streamerEventStat", null);
        o.addProperty("currentGemCount", 0);
        State.Stream live = state.liveStreamOf(t.id);
        o.add("onairStream", live == null ? null : Views.stream(srv, live, viewer));
        return o;
    }

    private JsonObject streamsOf(State.User u, State.User viewer, String next, int limit, boolean live) {
        List<State.Stream> list = new ArrayList<>();
        for (State.Stream s : state.streams.values()) {
            if (s.streamerId == u.id && (live || !s.onAir())) list.add(0, s);
        }
        return Views.page(Views.streams(srv, list, viewer), Views.offset(next), limit);
    }

    /** Senders ranked by coins given to a streamer (in one stream when streamId >= 0). */
    JsonArray fanRanking(long streamerId, long streamId, State.User viewer) {
        java.util.Map<Long, Long> score = new java.util.HashMap<>();
        for (State.Spend sp : state.spends) {
            if (sp.receiverId == streamerId && (streamId < 0 || sp.streamId == streamId)) {
                score.merge(sp.senderId, (long) sp.coins, Long::sum);
            }
        }
        return Views.ranked(state, score, viewer, Views.Kind.VIEWER_RANKING);
    }

    private static JsonObject history(int amount, String itemId, long time, String title, String trType) {
        JsonObject v = new JsonObject();
        v.addProperty("amount", amount);
        v.addProperty("itemId", itemId);
        v.addProperty("payDt", time);
        v.addProperty("title", title);
        v.addProperty("trType", trType);
        return v;
    }

    private static JsonObject profileImages(State.User u) {
        JsonArray a = new JsonArray();
        for (JsonObject image : u.profileImages) a.add(image.deepCopy());
        JsonObject o = new JsonObject();
        o.add("profileImageInfos", a);
        return o;
    }

    /** The country of a SIM operator code (MCC + MNC); JP when unknown. */
    static String countryOfSim(String simOperator) {
        String mcc = simOperator != null && simOperator.length() >= 3 ? simOperator.substring(0, 3) : "";
        switch (mcc) {
            case "450": return "KR";
            case "466": return "TW";
            case "520": return "TH";
            case "510": return "ID";
            case "310": case "311": case "312": case "313": case "314": case "315": case "316": return "US";
            default: return "JP";
        }
    }

    static int limit(Req req, int def) {
        try {
            return req.q("limit") == null ? def : Math.max(1, Integer.parseInt(req.q("limit")));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** SnsUserProfileView list: name, type and the profile's page on its SNS. */
    private static JsonArray snsProfiles(State.User u) {
        JsonArray a = new JsonArray();
        for (java.util.Map.Entry<String, String> e : u.snsProfiles.entrySet()) a.add(snsProfile(e.getKey(), e.getValue()));
        return a;
    }

    private static JsonObject snsProfile(String snsType, String name) {
        JsonObject v = new JsonObject();
        v.addProperty("name", name);
        v.addProperty("snsType", snsType);
        v.addProperty("linkUrl", ("YOUTUBE".equals(snsType) ? "https://www.youtube.com/" : "https://www.instagram.com/") + name);
        return v;
    }

    private static String identity(String snsType, String token) throws ApiError {
        if (snsType == null || token == null || token.isEmpty()) throw new ApiError(400, "snsType and token required");
        return snsType + ":" + token;
    }

    /** The SNS account a login/sign-up names: by the preAuthToken from authenticate, or by the SNS token itself. */
    private String resolveIdentity(Req req) throws ApiError {
        String token = req.s("token");
        String identity = token == null ? null : state.preAuthTokens.get(token);
        return identity != null ? identity : identity(req.s("snsType"), token);
    }

    private JsonObject loginInfo(State.User u, State.Session s, boolean signUp) {
        JsonObject o = new JsonObject();
        o.addProperty("signUp", signUp);
        o.addProperty("country", u.country);
        o.add("authTokenInfo", tokenInfo(s));
        o.add("user", Views.userTiny(u));
        o.add("snsAccounts", null);
        o.addProperty("resetContents", false);
        o.add("profileImageInfoList", profileImages(u));
        return o;
    }

    private static JsonObject tokenInfo(State.Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", s.accessToken);
        o.addProperty("expiresTime", s.expiresTime);
        o.addProperty("refreshToken", s.refreshToken);
        o.addProperty("userId", String.valueOf(s.userId));
        return o;
    }
}
