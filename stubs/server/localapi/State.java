/*
 * State of the local stand-in API server: users, SNS identities, sessions, follows, streams,
 * gifts and coin events, notifications. All access is under the State monitor (the router holds it).
 */
package localapi;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class State {

    /** Free coins granted at sign-up: coins can't be bought here (the store stand-in answers unpaid). */
    static final int SIGNUP_FREE_COINS = 100;
    /** Free coins granted once, when a user first gives the profile a gender or a birthday (sign-up's "tell us"). */
    static final int PROFILE_UPDATE_REWARD_COINS = 10;
    static final long TOKEN_LIFETIME_MS = 24L * 60 * 60 * 1000;

    static final class User {
        long id;
        String name;
        String country;
        String description = "";
        String displayId;
        String gender = "NONE";
        String birthday = "";
        String profileImageUrl = "";
        String snsIdentity;
        /** The SNS accounts the user signs in with: SNS type to identity ("TYPE:token"). */
        final Map<String, String> snsAccounts = new LinkedHashMap<>();
        /** The SNS profiles the public profile links to (not sign-in accounts): SNS type to profile name. */
        final Map<String, String> snsProfiles = new LinkedHashMap<>();
        long createdTime;
        int freeCoins;
        int paidCoins;
        long rubies;
        long spent;
        final Set<Long> following = new LinkedHashSet<>();
        final Set<Long> followers = new LinkedHashSet<>();
        final Set<Long> blocked = new LinkedHashSet<>();
        final List<Notification> notifications = new ArrayList<>();
        final List<Long> recentStreams = new ArrayList<>();
        final Set<Long> muted = new LinkedHashSet<>();
        /** The profile photos (ObsInfo: svc, sid, oid, hash, imageUrl), the main one first. */
        final List<JsonObject> profileImages = new ArrayList<>();
        boolean openBirthday;
        /** Whether the profile update reward was granted. */
        boolean profileRewarded;
        private JsonObject push;

        /** PushSetting: every kind on until the user turns it off. */
        JsonObject pushSetting() {
            if (push == null) {
                push = new JsonObject();
                for (String k : new String[] {"allMessages", "liveMessages", "followMessages", "announcementMessages",
                        "chatBoardMessages", "privateMessages", "archivedStreamMessages", "directMessages"}) {
                    push.addProperty(k, true);
                }
            }
            return push;
        }

        String sid() {
            return String.valueOf(id);
        }

        int coins() {
            return freeCoins + paidCoins;
        }
    }

    static final class Session {
        String accessToken;
        String refreshToken;
        long userId;
        long expiresTime;
    }

    static final class Stream {
        long id;
        long streamerId;
        String title;
        String accessPolicy = "PUBLIC";
        Long categoryId;
        String status = "ON_AIR";
        long createdTime;
        long endedTime;
        long heartCount;
        long chatCount;
        long rubyCount;
        long shareCount;
        int newFanCount;
        final Set<Long> viewers = new LinkedHashSet<>();
        final Set<Long> allViewers = new LinkedHashSet<>();
        int guestViewers;
        int peakGuests;
        final Map<Long, Integer> heartsBy = new HashMap<>();
        int peakViewers;
        String streamKey;
        /** The stream's open poll, 0 when none. */
        long pollId;
        /** VIDEO, AUDIO or MULTI_AUDIO, as the recorder registered it; a multi-audio room's look. */
        String liveMode = "VIDEO";
        String backgroundType;
        String seatType;
        /** The decorations (placards) on the stream: id to DecorationInfoView; one per type. */
        final Map<Long, JsonObject> decorations = new LinkedHashMap<>();
        /** A private stream's invited users. */
        final Set<Long> invited = new LinkedHashSet<>();
        /** The streamer's highlights (BookmarkView: startPosition, endPosition), in start order. */
        final List<JsonObject> bookmarks = new ArrayList<>();
        /** The channel slot (scheduleId) the stream was registered on (channel/registerStream); 0: none. */
        long scheduleId;
        /** Registered with archiving on: the server keeps the recording, and the ended stream is ARCHIVED. */
        boolean archiving;
        /** The cover the recorder uploaded and registered (ObsInfo: svc, sid, oid, hash, imageUrl), or null. */
        JsonObject cover;

        String coverImageUrl() {
            return cover == null ? "" : cover.get("imageUrl").getAsString();
        }

        String sid() {
            return String.valueOf(id);
        }

        boolean onAir() {
            return "ON_AIR".equals(status);
        }

        long viewerCount() {
            return viewers.size() + guestViewers;
        }
    }

    static final class Notification {
        String message;
        String destination;
        String imageResource;
        long sentTime;
        String type;
        boolean read;
    }

    static final class GiftItem {
        final String itemId;
        final String name;
        final int price;
        /** A premium gift (a card with a message) carries its default message; null for the others. */
        String defaultMessage;

        GiftItem(String itemId, String name, int price) {
            this.itemId = itemId;
            this.name = name;
            this.price = price;
        }
    }

    /** A poll a streamer runs in a stream: the options' names, and each voter's chosen option. */
    static final class Poll {
        long id;
        long streamId;
        String templateType;
        String question;
        final List<String> options = new ArrayList<>();
        final Map<Long, Integer> answers = new LinkedHashMap<>();
        long createdTime;
        boolean closed;
        boolean deleted;

        long count(int option) {
            long c = 0;
            for (int a : answers.values()) {
                if (a == option) c++;
            }
            return c;
        }
    }

    /** A coin spend (gift) kept for the coin history and the rankings. */
    static final class Spend {
        long time;
        long senderId;
        long receiverId;
        long streamId;
        String itemId;
        String title;
        int coins;
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> usersBySns = new HashMap<>();
    final Map<String, String> preAuthTokens = new HashMap<>();
    final Map<String, Session> sessionsByAccess = new HashMap<>();
    final Map<String, Session> sessionsByRefresh = new HashMap<>();
    final Map<Long, Stream> streams = new LinkedHashMap<>();
    final Map<String, GiftItem> gifts = new LinkedHashMap<>();
    /** The premium gifts (message cards) the server sells. */
    final Map<String, GiftItem> premiumGifts = new LinkedHashMap<>();
    /** The catch lines the home screen shows (CatchlineView: id, title, targetLink), as put up. */
    final List<JsonObject> catchlines = new ArrayList<>();
    /** The decoration catalogue a streamer picks stamps from (DecorationResourceInfoView). */
    final List<JsonObject> decorationCatalogue = new ArrayList<>();
    final List<Spend> spends = new ArrayList<>();
    /** Stream categories: id to name. */
    final Map<Long, String> categories = new LinkedHashMap<>();
    /** The user privacy policy flag of the misc config and the auth answers (hides birthdays and countries). */
    boolean userPrivacyPolicyOn = true;
    /** The custom notice the home screen pops up (a CustomNoticeView), or null when none is held. */
    com.google.gson.JsonObject customNotice;
    /** Abuse reports (comments, streams, users) as received: kind, reporter, target, detail. */
    final List<String[]> reports = new ArrayList<>();
    final Map<Long, Poll> polls = new LinkedHashMap<>();
    long nextPollId = 7001;
    long nextDecorationId = 8001;
    private long nextUserId = 1001;
    private long nextStreamId = 5001;
    private long revision = 1;

    State() {
        // the gift catalog the server sells from
        addGift(new GiftItem("gift_heart", "Heart", 1));
        addGift(new GiftItem("gift_rose", "Rose", 10));
        addGift(new GiftItem("gift_cake", "Cake", 50));
        addGift(new GiftItem("gift_rocket", "Rocket", 100));
        GiftItem card = new GiftItem("premium_card", "Message card", 300);
        card.defaultMessage = "You are the best!";
        premiumGifts.put(card.itemId, card);
        addStamp("stamp_star", "Star");
        addStamp("stamp_heart", "Heart");
        categories.put(1L, "Talk");
        categories.put(2L, "Music");
        categories.put(3L, "Game");
        categories.put(4L, "Travel");
    }

    private void addStamp(String resourceId, String title) {
        JsonObject assets = new JsonObject();
        assets.addProperty("imageType", "NOR");
        assets.addProperty("animationUrl", "");
        assets.addProperty("thumbnailUrl", "");
        assets.addProperty("animationWidth", MiscHandlers.STAMP_SIZE);
        assets.addProperty("animationHeight", MiscHandlers.STAMP_SIZE);
        JsonObject o = new JsonObject();
        o.addProperty("resourceId", resourceId);
        o.addProperty("type", "stamp");
        o.addProperty("defaultTitle", title);
        o.add("defaultStyle", null);
        o.add("assets", assets);
        o.addProperty("updateTime", 0);
        decorationCatalogue.add(o);
    }

    private void addGift(GiftItem g) {
        gifts.put(g.itemId, g);
    }

    String revision() {
        return String.valueOf(revision);
    }

    void changed() {
        revision++;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    User createUser(String snsIdentity, String name, String country) {
        User u = new User();
        u.id = nextUserId++;
        u.snsIdentity = snsIdentity;
        u.name = name == null || name.isEmpty() ? "user" + u.id : name;
        u.country = country == null || country.isEmpty() ? "JP" : country;
        u.displayId = "user" + u.id;
        u.createdTime = now();
        u.freeCoins = SIGNUP_FREE_COINS;
        users.put(u.id, u);
        if (snsIdentity != null) {
            usersBySns.put(snsIdentity, u.id);
            u.snsAccounts.put(snsIdentity.substring(0, snsIdentity.indexOf(':')), snsIdentity);
        }
        changed();
        return u;
    }

    Session newSession(User u) {
        Session s = new Session();
        s.accessToken = newToken();
        s.refreshToken = newToken();
        s.userId = u.id;
        s.expiresTime = now() + TOKEN_LIFETIME_MS;
        sessionsByAccess.put(s.accessToken, s);
        sessionsByRefresh.put(s.refreshToken, s);
        return s;
    }

    void dropSession(Session s) {
        sessionsByAccess.remove(s.accessToken);
        sessionsByRefresh.remove(s.refreshToken);
    }

    /** The user of a valid, unexpired access token, or null. */
    User userOfToken(String accessToken) {
        if (accessToken == null) return null;
        Session s = sessionsByAccess.get(accessToken);
        if (s == null || s.expiresTime < now()) return null;
        return users.get(s.userId);
    }

    User user(String id) {
        if (id == null) return null;
        try {
            return users.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Stream stream(String id) {
        if (id == null) return null;
        try {
            return streams.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Stream newStream(User streamer, String title) {
        Stream s = new Stream();
        s.id = nextStreamId++;
        s.streamerId = streamer.id;
        s.title = title == null ? "" : title;
        s.createdTime = now();
        s.streamKey = newToken();
        streams.put(s.id, s);
        changed();
        return s;
    }

    /** The on-air stream of a user, or null. */
    Stream liveStreamOf(long userId) {
        for (Stream s : streams.values()) {
            if (s.streamerId == userId && s.onAir()) return s;
        }
        return null;
    }

    List<Stream> liveStreams() {
        List<Stream> list = new ArrayList<>();
        for (Stream s : streams.values()) {
            if (s.onAir() && "PUBLIC".equals(s.accessPolicy)) list.add(s);
        }
        list.sort((a, b) -> Long.compare(b.viewerCount(), a.viewerCount()) != 0
                ? Long.compare(b.viewerCount(), a.viewerCount()) : Long.compare(b.createdTime, a.createdTime));
        return list;
    }

    /** An app link (UriRouter's form: the app's scheme, then the page's path), as notifications carry. */
    static String link(String path) {
        return "linecast://" + path;
    }

    /** Type: one the notification list knows (NotificationFragment.NotificationType); destination: an app link. */
    void notify(User to, String type, String message, String destination, String image) {
        Notification n = new Notification();
        n.type = type;
        n.message = message;
        n.destination = destination;
        n.imageResource = image;
        n.sentTime = now();
        to.notifications.add(0, n);
        changed();
    }

    int unreadCount(User u) {
        int c = 0;
        for (Notification n : u.notifications) {
            if (!n.read) c++;
        }
        return c;
    }
}
