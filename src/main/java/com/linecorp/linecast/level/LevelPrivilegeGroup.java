/*
 * Describes one band of levels: its display name, tag, color and image. It also collects the
 * privilege views whose unlock level falls inside the band's inclusive bounds.
 * StreamerLevel.getLevelGroups builds such groups, and addIfInRange fills them one view at a time.
 */
package com.linecorp.linecast.level;

import com.linecorp.linecast.apiclient.p7model.LevelPrivilegeView;

import java.util.ArrayList;

public final class LevelPrivilegeGroup {
    private final String name;
    private final String tag;
    private final String colorHex;
    private final String imagePath;

    private final int minLevel;
    private final int maxLevel;

    /**
     * getLevelPrivileges returns this mutable list directly, so callers share it and can change
     * it.
     */
    private final ArrayList<LevelPrivilegeView> levelPrivileges = new ArrayList<>();

    public LevelPrivilegeGroup(int minLevel, int maxLevel,
                               String tag, String imagePath, String name, String colorHex) {

        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.tag = tag;
        this.imagePath = imagePath;
        this.name = name;
        this.colorHex = colorHex;
    }

    /**
     * Both bounds are inclusive, and a null view or null unlock level is rejected. With bounds
     * 11..20, an unlock level of 20 is added and 21 is refused. Duplicates are not checked, so
     * adding the same view twice stores it twice.
     */
    public boolean addIfInRange(LevelPrivilegeView lpv) {
        if (lpv == null
                || lpv.getUnlockLevel() == null
                || lpv.getUnlockLevel() > maxLevel
                || lpv.getUnlockLevel() < minLevel) {
            return false;
        } else {
            levelPrivileges.add(lpv);
            return true;
        }
    }

    public ArrayList<LevelPrivilegeView> getLevelPrivileges() {
        return levelPrivileges;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public String getName() {
        return name;
    }
}
