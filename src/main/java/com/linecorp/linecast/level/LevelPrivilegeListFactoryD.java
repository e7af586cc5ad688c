/*
 * Describes viewer-level tiers as level ranges, each carrying string, color, drawable and asset
 * references, and turns them into display groups. fromLevel maps a level to the tier whose
 * inclusive range holds it. buildLevelInfos builds the three visible groups and resolves their
 * titles and colors through the application context. The ranges 1–30, 31–60, 61–120 and 121 upward
 * leave no gap from 1 up, so only levels below 1 reach the LEVEL_OVER fallback.
 */
package com.linecorp.linecast.level;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.live.R;

import java.util.ArrayList;

public enum LevelPrivilegeListFactoryD {
    BLUE(1, 30, R.string.level_user_group1, R.color.viewer_level_blue, R.drawable.ic_viewer_blue_list, R.drawable.ic_viewer_blue_thumbnail, R.drawable.viewer_blue_bg, R.drawable.viewer_blue_progress, "level/user_level_1.png"),
    GREEN(31, 60, R.string.level_user_group2, R.color.viewer_level_green, R.drawable.ic_viewer_green_list, R.drawable.ic_viewer_green_thumbnail, R.drawable.viewer_green_bg, R.drawable.viewer_green_progress, "level/user_level_2.png"),
    PURPLE(61, 120, R.string.level_user_group3, R.color.viewer_level_purple, R.drawable.ic_viewer_purple_list, R.drawable.ic_viewer_purple_thumbnail, R.drawable.viewer_purple_bg, R.drawable.viewer_purple_progress, "level/user_level_3.png"),
    /**
     * LEVEL_OVER reuses every purple resource, so levels from 121 look the same as the purple
     * tier. Its upper bound of Integer.MAX_VALUE leaves the range open-ended.
     */
    LEVEL_OVER(121, Integer.MAX_VALUE, R.string.level_user_group3, R.color.viewer_level_purple, R.drawable.ic_viewer_purple_list, R.drawable.ic_viewer_purple_thumbnail, R.drawable.viewer_purple_bg, R.drawable.viewer_purple_progress, "level/user_level_3.png");

    public final int titleRes;
    public final int colorRes;
    public final int listIconRes;
    public final int thumbnailRes;
    public final int backgroundRes;
    public final String assetPath;
    public final int progressRes;
    public final int minLevel;
    public final int maxLevel;

    LevelPrivilegeListFactoryD(int minLevel, int maxLevel, int titleRes, int colorRes,
                                      int listIconRes, int thumbnailRes, int backgroundRes, int progressRes, String assetPath) {
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.titleRes = titleRes;
        this.colorRes = colorRes;
        this.listIconRes = listIconRes;
        this.thumbnailRes = thumbnailRes;
        this.backgroundRes = backgroundRes;
        this.assetPath = assetPath;
        this.progressRes = progressRes;
    }

    /**
     * Scans the constants in declaration order and returns the first whose inclusive range holds
     * the level. For example, 45 gives GREEN and 500 gives LEVEL_OVER. Zero or negative levels
     * match no range and return LEVEL_OVER through the final return.
     */
    static LevelPrivilegeListFactoryD fromLevel(int level) {
        for (LevelPrivilegeListFactoryD type : values()) {
            if (type.minLevel <= level && level <= type.maxLevel) {
                return type;
            }
        }
        return LEVEL_OVER;
    }

    /**
     * Resolves resources through the application instance, not a caller's context, so LineCastApp
     * must be set up before this is called.
     */
    public static ArrayList<LevelPrivilegeGroup> buildLevelInfos(int level) {
        Context ctx = LineCastApp.getInstance();
        final ArrayList<LevelPrivilegeGroup> infos = new ArrayList<>();
        // Each group's color is written as six lowercase hex digits after the alpha byte is masked
        // off, so an ARGB value of 0xFF1E90FF becomes "#1e90ff".
        infos.add(new LevelPrivilegeGroup(
                BLUE.minLevel,
                BLUE.maxLevel,
                "BLUE",
                BLUE.assetPath,
                ctx.getString(BLUE.titleRes),
                String.format("#%06x",
                        ContextCompat.getColor(ctx, BLUE.colorRes) & 0xFFFFFF)));

        infos.add(new LevelPrivilegeGroup(
                GREEN.minLevel,
                GREEN.maxLevel,
                "GREEN",
                GREEN.assetPath,
                ctx.getString(GREEN.titleRes),
                String.format("#%06x",
                        ContextCompat.getColor(ctx, GREEN.colorRes) & 0xFFFFFF)));
        // The last group stretches up to the given level when it lies above the purple range.
        infos.add(new LevelPrivilegeGroup(
                PURPLE.minLevel,
                level > PURPLE.maxLevel ? level : PURPLE.maxLevel,
                "PURPLE",
                PURPLE.assetPath,
                ctx.getString(PURPLE.titleRes),
                String.format("#%06x",
                        ContextCompat.getColor(ctx, PURPLE.colorRes) & 0xFFFFFF)));
        return infos;
    }
}
