package com.linecorp.linecast.ui;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads an app-scheme link (scheme from R.string.scheme, e.g. {@code <scheme>://stream/<id>}) into
 * the screen it leads to. The host and path segments are matched against the patterns below, where
 * {@code {id}} and the other braced names take any one segment and a trailing {@code ?} makes the
 * last one optional. Links of other schemes, or that match no pattern, are unknown.
 */
public final class UriRouter {

    /** The screen a link leads to. */
    public enum Destination {
        HOME("home"),
        SEARCH("search"),
        PANEL_ALL("panel/all"),
        PANEL_DEBATE("panel/debate"),
        AUDIO("audio"),
        RANKING("ranking"),
        FEATURED("featured"),
        STREAM("stream/{id}"),
        RECORDER("recorder"),
        CHANNEL_RECORDER("recorder/channel/{id?}"),
        CHANNEL_PAGE("channel/{id}"),
        CHANNEL_PLAYER("program/{id}"),
        USER_PAGE("user/{id}"),
        STREAMER_EVENT_LIST("event"),
        STREAMER_EVENT_DETAIL("event/{id}"),
        NOTIFICATIONS("notifications"),
        SETTINGS("settings"),
        SETTINGS_COIN("settings/coin"),
        SETTINGS_ANNOUNCEMENTS("settings/announcements/{id?}"),
        MY_PAGE("mypage"),
        MY_PAGE_PK_AND_MISSIONS_MISSIONS("mypage/pkandmissions/missions"),
        MY_PAGE_PK_AND_MISSIONS_PKMATCHES("mypage/pkandmissions/pkmatches"),
        MY_PAGE_USER_PROFILE("mypage/profile"),
        MY_PAGE_MESSAGE_LIST("mypage/message"),
        MY_PAGE_MESSAGE("mypage/message/{id}"),
        MY_PAGE_USER_ACCOUNT("mypage/account"),
        MY_PAGE_CHARGE("mypage/charge"),
        MY_PAGE_VIP("mypage/vip"),
        MY_PAGE_SHOP("mypage/shop"),
        MY_PAGE_ITEMS("mypage/items"),
        MY_PAGE_GEM_REWARDS("mypage/gem/rewards"),
        MY_PAGE_GEM_HISTORY("mypage/gem/history"),
        MY_PAGE_STREAMER_LEVEL("mypage/level/streamer"),
        MY_PAGE_USER_LEVEL("mypage/level/user"),
        TRANSFER_STATUS("mypage/transfer"),
        IN_APP_BROWSER("browser"),
        CHECKIN("checkin"),
        WEB_CLOSE("web/close"),
        UNKNOWN(null);

        final String pattern;

        Destination(String pattern) {
            this.pattern = pattern;
        }
    }

    /** Message-board pages, opened by MessageBoardActivity. */
    public enum PageType {
        MY_BOARD_COMMENT("mypage/board/{boardId}/comment/{postId}"),
        MY_BOARD_REPLY("mypage/board/{boardId}/reply/{postId}"),
        USER_BOARD_COMMENT("user/{userId}/board/{boardId}/comment/{postId}"),
        USER_BOARD_REPLY("user/{userId}/board/{boardId}/reply/{postId}"),
        OTHER(null);

        final String pattern;

        PageType(String pattern) {
            this.pattern = pattern;
        }
    }

    /** Posted on the default EventBus by a web-close link, for the web screen to close itself. */
    public static final class Placeholder {
    }

    public final Uri uri;
    public final Destination destination;
    public final PageType pageType;
    /** The pattern the link matched, null when it matched none. */
    public final String target;

    private final Map<String, String> params = new HashMap<>();

    public UriRouter(Uri uri) {
        this.uri = uri;
        List<String> segments = isAppScheme() ? segmentsOf(uri) : null;

        Destination foundDestination = Destination.UNKNOWN;
        PageType foundPageType = PageType.OTHER;
        String foundTarget = null;
        if (segments != null) {
            for (Destination d : Destination.values()) {
                if (d.pattern != null && match(d.pattern, segments, params)) {
                    foundDestination = d;
                    foundTarget = d.pattern;
                    break;
                }
            }
            if (foundTarget == null) {
                for (PageType p : PageType.values()) {
                    if (p.pattern != null && match(p.pattern, segments, params)) {
                        foundPageType = p;
                        foundTarget = p.pattern;
                        break;
                    }
                }
            }
        }
        destination = foundDestination;
        pageType = foundPageType;
        target = foundTarget;
    }

    public boolean isAppScheme() {
        return uri != null && LineCastApp.getInstance().getString(R.string.scheme).equals(uri.getScheme());
    }

    /** A link to a screen this version handles. */
    public boolean isKnown() {
        return destination != Destination.UNKNOWN;
    }

    /** A link to one of the main screen's tabs. */
    public boolean isTopLevel() {
        switch (destination) {
            case HOME:
            case SEARCH:
            case PANEL_ALL:
            case PANEL_DEBATE:
            case AUDIO:
            case RANKING:
            case FEATURED:
            case MY_PAGE:
                return true;
            default:
                return false;
        }
    }

    /** A link to one direct-message conversation. */
    public boolean isMessageDetail() {
        return destination == Destination.MY_PAGE_MESSAGE;
    }

    /** The bottom tab the link's screen belongs to. */
    public GnbTab getTab() {
        switch (destination) {
            case SEARCH:
                return GnbTab.SEARCH;
            case RANKING:
                return GnbTab.RANKING;
            case MY_PAGE:
                return GnbTab.MY_PAGE;
            default:
                return GnbTab.HOME;
        }
    }

    /** The id segment of the link, "" when it has none. */
    public String getPathId() {
        return param("id");
    }

    public String getUserId() {
        return param("userId");
    }

    public String getBoardId() {
        return param("boardId");
    }

    public String getPostId() {
        return param("postId");
    }

    private String param(String name) {
        String value = params.get(name);
        return value != null ? value : "";
    }

    /** The host followed by the path segments. */
    private static List<String> segmentsOf(Uri uri) {
        List<String> segments = new ArrayList<>();
        if (!TextUtils.isEmpty(uri.getHost())) {
            segments.add(uri.getHost());
        }
        segments.addAll(uri.getPathSegments());
        return segments;
    }

    private static boolean match(String pattern, List<String> segments, Map<String, String> out) {
        String[] parts = pattern.split("/");
        boolean lastOptional = parts[parts.length - 1].endsWith("?}");
        if (segments.size() != parts.length && !(lastOptional && segments.size() == parts.length - 1)) {
            return false;
        }
        Map<String, String> found = new HashMap<>();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            boolean placeholder = part.startsWith("{");
            if (i >= segments.size()) {
                break;
            }
            String segment = segments.get(i);
            if (placeholder) {
                found.put(part.substring(1, part.length() - (part.endsWith("?}") ? 2 : 1)), segment);
            } else if (!part.equals(segment)) {
                return false;
            }
        }
        out.putAll(found);
        return true;
    }
}
