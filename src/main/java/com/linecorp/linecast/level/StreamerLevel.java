/*
 * Enumerates streamer level bands, each with inclusive bounds plus the resource ids and asset
 * paths used to draw it. forLevel maps any int to a band by scanning in declaration order.
 * getLevelGroups builds LevelPrivilegeGroup descriptors for the four displayable bands. LEVEL_OVER
 * reuses SUPER_STAR's resources for 41 through 1000, and CELEB covers the single value 9999.
 */
package com.linecorp.linecast.level;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.live.R;

import java.util.ArrayList;

public enum StreamerLevel {
    /**
     * Bands are contiguous from 1 to 1000. Arguments follow the constructor order: bounds, name,
     * color, list icon, white list icon, thumbnail, background, progress, then the three asset
     * paths.
     */
    NEWBIE(1, 10, R.string.level_streamer_group1, R.color.streamer_level_newbie, R.drawable.ic_streamer_newbie_list, R.drawable.ic_streamer_newbie_list_w, R.drawable.ic_streamer_newbie_thumbnail, R.drawable.streamer_newbie_bg, R.drawable.streamer_newbie_progress, "level/streamer_level_1.png", "level/light_popup.png", "level/light_1.png"),
    ROOKIE(11, 20, R.string.level_streamer_group2, R.color.streamer_level_rookie, R.drawable.ic_streamer_rookie_list, R.drawable.ic_streamer_rookie_list_w, R.drawable.ic_streamer_rookie_thumbnail, R.drawable.streamer_rookie_bg, R.drawable.streamer_rookie_progress, "level/streamer_level_2.png", "level/light_popup.png", "level/light_2.png"),
    STAR(21, 30, R.string.level_streamer_group3, R.color.streamer_level_star, R.drawable.ic_streamer_star_list, R.drawable.ic_streamer_star_list_w, R.drawable.ic_streamer_star_thumbnail, R.drawable.streamer_star_bg, R.drawable.streamer_star_progress, "level/streamer_level_3.png", "level/light_popup.png", "level/light_3.png"),
    SUPER_STAR(31, 40, R.string.level_streamer_group4, R.color.streamer_level_super_star, R.drawable.ic_streamer_super_star_list, R.drawable.ic_streamer_super_star_list_w, R.drawable.ic_streamer_super_star_thumbnail, R.drawable.streamer_super_star_bg, R.drawable.streamer_super_star_progress, "level/streamer_level_4.png", "level/light_popup.png", "level/light_4.png"),
    /**
     * Repeats SUPER_STAR's name, color, icons and assets, so levels above 40 look like SUPER_STAR.
     */
    LEVEL_OVER(41, 1000, R.string.level_streamer_group4, R.color.streamer_level_super_star, R.drawable.ic_streamer_super_star_list, R.drawable.ic_streamer_super_star_list_w, R.drawable.ic_streamer_super_star_thumbnail, R.drawable.streamer_super_star_bg, R.drawable.streamer_super_star_progress, "level/streamer_level_4.png", "level/light_popup.png", "level/light_4.png"),
    /**
     * Both bounds are 9999, so only that exact value selects CELEB.
     */
    CELEB(9999, 9999, R.string.level_streamer_certification, R.color.streamer_level_celeb, R.drawable.ic_streamer_celeb_list, R.drawable.ic_streamer_celeb_list_w, R.drawable.ic_streamer_celeb_thumbnail, R.drawable.streamer_celeb_bg, R.drawable.streamer_celeb_progress, "level/streamer_level_4.png", "level/light_popup.png", "level/light_4.png");

    public final int minLevel;
    public final int maxLevel;
    public final int nameRes;
    public final int colorRes;
    public final int whiteColorRes;
    public final int listIconRes;
    public final int listIconWhiteRes;
    public final int thumbnailRes;
    public final int backgroundRes;
    public final int progressRes;
    public final String imagePath;
    public final String popupLightPath;
    public final String lightImagePath;

    StreamerLevel(int minLevel,
                  int maxLevel,
                  int nameRes,
                  int colorRes,
                  int listIconRes,
                  int listIconWhiteRes,
                  int thumbnailRes,
                  int backgroundRes,
                  int progressRes,
                  String imagePath,
                  String popupLightPath,
                  String lightImagePath) {
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.nameRes = nameRes;
        this.colorRes = colorRes;
        // Not a constructor parameter; every constant gets the same white color.
        this.whiteColorRes = R.color.white;
        this.listIconRes = listIconRes;
        this.listIconWhiteRes = listIconWhiteRes;
        this.thumbnailRes = thumbnailRes;
        this.backgroundRes = backgroundRes;
        this.progressRes = progressRes;
        this.imagePath = imagePath;
        this.popupLightPath = popupLightPath;
        this.lightImagePath = lightImagePath;
    }

    /**
     * The first band whose inclusive range contains the level wins, e.g. 15 gives ROOKIE and 9999
     * gives CELEB. Values outside every range, such as 0, negatives or 5000, fall through to
     * LEVEL_OVER.
     */
    public static StreamerLevel forLevel(int level) {
        for (StreamerLevel group : values()) {
            if (group.minLevel <= level && level <= group.maxLevel) {
                return group;
            }
        }

        if (level == StreamerLevel.CELEB.maxLevel) {
            return StreamerLevel.CELEB;
        } else {
            return StreamerLevel.LEVEL_OVER;
        }
    }

    /**
     * Returns NEWBIE, ROOKIE, STAR and SUPER_STAR groups, with no LEVEL_OVER or CELEB group. The
     * last group's upper bound widens to lv when lv exceeds 40, so lv 57 yields 31..57 while lv 12
     * keeps 31..40.
     */
    public static ArrayList<LevelPrivilegeGroup> getLevelGroups(int lv) {

        Context ctx = LineCastApp.getInstance();
        ArrayList<LevelPrivilegeGroup> groups = new ArrayList<>();

        // The color is masked to its low 24 bits to drop alpha, then printed as six lowercase hex
        // digits, so 0xFF12AB34 becomes "#12ab34".
        groups.add(new LevelPrivilegeGroup(
                NEWBIE.minLevel,
                NEWBIE.maxLevel,
                "NEWBIE",
                NEWBIE.imagePath,
                ctx.getString(NEWBIE.nameRes),
                String.format("#%06x", 0xFFFFFF & ContextCompat.getColor(ctx, NEWBIE.colorRes))));

        groups.add(new LevelPrivilegeGroup(
                ROOKIE.minLevel,
                ROOKIE.maxLevel,
                "ROOKIE",
                ROOKIE.imagePath,
                ctx.getString(ROOKIE.nameRes),
                String.format("#%06x", 0xFFFFFF & ContextCompat.getColor(ctx, ROOKIE.colorRes))));

        groups.add(new LevelPrivilegeGroup(
                STAR.minLevel,
                STAR.maxLevel,
                "STAR",
                STAR.imagePath,
                ctx.getString(STAR.nameRes),
                String.format("#%06x", 0xFFFFFF & ContextCompat.getColor(ctx, STAR.colorRes))));

        groups.add(new LevelPrivilegeGroup(
                SUPER_STAR.minLevel,
                lv > SUPER_STAR.maxLevel ? lv : SUPER_STAR.maxLevel,
                "SUPERSTAR",
                SUPER_STAR.imagePath,
                ctx.getString(SUPER_STAR.nameRes),
                String.format("#%06x", 0xFFFFFF & ContextCompat.getColor(ctx, SUPER_STAR.colorRes))));

        return groups;
    }
}
