package com.linecorp.linecast.ui;

/**
 * The tabs of the bottom navigation bar, in button order. The ordinal is the tab's index in
 * MainFragment (button index and fragment tag).
 */
public enum GnbTab {
    HOME,
    SEARCH,
    RANKING,
    MY_PAGE;

    public static int ordinalOf(GnbTab tab) {
        return tab.ordinal();
    }

    /** The tab at that index; HOME for an index out of range. */
    public static GnbTab fromOrdinal(int ordinal) {
        GnbTab[] tabs = values();
        return ordinal >= 0 && ordinal < tabs.length ? tabs[ordinal] : HOME;
    }
}
