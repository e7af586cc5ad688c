/*
 * Maps each ranking kind to its fragment class, the argument key for its period tab, and the type
 * string sent to the ranking service.
 */
package com.linecorp.linecast.ui.ranking;

public enum RankingType {
    BEST_PK(BestPKFragment.class, TopSpenderFragment.ARG_TAB, "PK_SCORE"),
    TOP_EARNER(TopEarnerFragment.class, TopSpenderFragment.ARG_TAB, "EARNER"),
    TOP_SPENDER(TopSpenderFragment.class, TopSpenderFragment.ARG_TAB, "SPENT_COIN"),
    BY_FOLLOWERS(ByFollowersFragment.class, TopSpenderFragment.ARG_TAB, "FOLLOW"),
    BY_VIEWERS(ByViewersFragment.class, TopSpenderFragment.ARG_TAB, "VIEWER");

    public final Class fragmentClass;
    /**
     * Every constant uses TopSpenderFragment.ARG_TAB, whose value equals
     * TopEarnerFragment.ARG_TAB.
     */
    public final String argKey;
    public final String apiType;

    RankingType(Class fragmentClass, String argKey, String apiType) {
        this.fragmentClass = fragmentClass;
        this.argKey = argKey;
        this.apiType = apiType;
    }
}
