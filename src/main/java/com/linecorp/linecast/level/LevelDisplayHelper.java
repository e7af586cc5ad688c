/*
 * Maps a numeric level to display resources. Streamer levels are looked up through
 * StreamerLevel.forLevel, and user (viewer) levels through LevelPrivilegeListFactoryD.fromLevel.
 * Colors and strings are resolved against the application instance's resources. Every method is
 * static and keeps no state, so each call repeats the lookup for its level.
 */
package com.linecorp.linecast.level;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.widget.TextView;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.live.R;

public final class LevelDisplayHelper {

    /**
     * The thumbnail flag wins over the inverted flag. For example, (5, true, true) returns
     * NEWBIE's thumbnailRes, not its white list icon.
     */
    public static int getListIconRes(int lv, boolean isThumbnail, boolean isInverted) {
        if (isThumbnail) {
            return StreamerLevel.forLevel(lv).thumbnailRes;
        } else if (isInverted) {
            return StreamerLevel.forLevel(lv).listIconWhiteRes;
        } else {
            return StreamerLevel.forLevel(lv).listIconRes;
        }
    }

    public static int getBackgroundRes(int lv) {
        return StreamerLevel.forLevel(lv).backgroundRes;
    }

    public static String getLevelImagePath(int lv) {
        return StreamerLevel.forLevel(lv).imagePath;
    }

    /**
     * Returns a resolved color value, not a resource id: the non-inverted color of the level's
     * band.
     */
    public static int getColorRes(int lv) {
        return getColorValue(lv, false);
    }

    /**
     * Uses the one-argument Resources.getColor. When inverted, every band resolves R.color.white,
     * because StreamerLevel assigns whiteColorRes that value for all constants.
     */
    public static int getColorValue(int lv, boolean isInverted) {
        return isInverted ?
                LineCastApp.getInstance().getResources().getColor(StreamerLevel.forLevel(lv).whiteColorRes) :
                LineCastApp.getInstance().getResources().getColor(StreamerLevel.forLevel(lv).colorRes);
    }

    public static String getCelebTitle() {
        return LineCastApp.getInstance().getString(StreamerLevel.CELEB.nameRes);
    }

    /**
     * For example, level 12 with includeLevel gives ROOKIE's localized name followed by " 12";
     * without it, only the name.
     */
    public static String getLevelTitle(int lv, boolean includeLevel) {
        String text = LineCastApp.getInstance().getString(StreamerLevel.forLevel(lv).nameRes);
        return includeLevel ? text + " " + lv : text;
    }

    public static StreamerLevel getStreamerLevel(int lv) {
        return StreamerLevel.forLevel(lv);
    }

    /**
     * Unlike getListIconRes, the inverted case here selects thumbnailRes rather than a white list
     * icon.
     */
    public static int getUserLevelBadgeRes(int lv, boolean isInverted) {
        if (isInverted) {
            return LevelPrivilegeListFactoryD.fromLevel(lv).thumbnailRes;
        } else {
            return LevelPrivilegeListFactoryD.fromLevel(lv).listIconRes;
        }
    }

    public static int getUserLevelBgRes(int lv) {
        return LevelPrivilegeListFactoryD.fromLevel(lv).backgroundRes;
    }

    public static String getUserLevelImagePath(int level) {
        return LevelPrivilegeListFactoryD.fromLevel(level).assetPath;
    }

    public static int getUserLevelColor(int lv) {
        return LineCastApp.getInstance().getResources().getColor(LevelPrivilegeListFactoryD.fromLevel(lv).colorRes);
    }

    /**
     * Uses the raw number with no band lookup, so 7 yields the localized label plus " 7".
     */
    public static String getUserLevelText(int level) {
        return LineCastApp.getInstance().getResources().getString(R.string.userpage_userlevel_level) + " " + String.valueOf(level);
    }

    public static String getUserLevelName(int lv) {
        return LineCastApp.getInstance().getString(LevelPrivilegeListFactoryD.fromLevel(lv).titleRes);
    }

    /**
     * Replaces any existing background of the view with an oval filled in the user level color,
     * and shows the bare number as its text.
     */
    public static void applyUserLevelBadge(TextView textView, int level) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(LevelDisplayHelper.getUserLevelColor(level));
        textView.setBackground(drawable);
        textView.setText(String.valueOf(level));
    }

    public static int getProgressRes(int streamerLevel) {
        return StreamerLevel.forLevel(streamerLevel).progressRes;
    }

    /**
     * Returns the progressRes field of the user-level lookup, not a string resource.
     */
    public static int getUserLevelTextRes(int userLevel) {
        return LevelPrivilegeListFactoryD.fromLevel(userLevel).progressRes;
    }
}
