/*
 * Republishes app view ids in this package so screens can read them as
 * LinecastResources.ViewIds.name. Every field copies the com.linecorp.live.R.id field of the same
 * name. The app R is written out in full because a bare R inside this package resolves to
 * com.linecorp.linecast.R, whose id class lists a different set of names. Neither class here can
 * be instantiated; they only hold constants.
 */
package com.linecorp.linecast;

/**
 * View ids under the names the screens use; each is the app R id of the same name.
 */
public final class LinecastResources {
    /**
     * Inside LinecastResources a bare ViewIds names this nested class, not the top-level
     * com.linecorp.linecast.ViewIds, so code here that needs the other one must qualify it.
     */
    public static final class ViewIds {
        /**
         * A value here is a compile-time constant, usable as a switch case label, only if the app
         * R field it reads is one; otherwise it is set when this nested class is initialized.
         */
        public static final int badge_container = com.linecorp.live.R.id.badge_container;
        public static final int benefitViewPager = com.linecorp.live.R.id.benefitViewPager;
        public static final int contentView = com.linecorp.live.R.id.contentView;
        public static final int errorView = com.linecorp.live.R.id.errorView;
        public static final int expScoreView = com.linecorp.live.R.id.expScoreView;
        public static final int extraDes1 = com.linecorp.live.R.id.extraDes1;
        public static final int extraDes2 = com.linecorp.live.R.id.extraDes2;
        public static final int extraDes3 = com.linecorp.live.R.id.extraDes3;
        public static final int gemCountText = com.linecorp.live.R.id.gemCountText;
        public static final int maxExpScoreView = com.linecorp.live.R.id.maxExpScoreView;
        public static final int opponent_coins = com.linecorp.live.R.id.opponent_coins;
        public static final int opponent_live_indicator = com.linecorp.live.R.id.opponent_live_indicator;
        public static final int opponent_name = com.linecorp.live.R.id.opponent_name;
        public static final int opponent_points = com.linecorp.live.R.id.opponent_points;
        public static final int opponent_points_container = com.linecorp.live.R.id.opponent_points_container;
        public static final int opponent_profile_image = com.linecorp.live.R.id.opponent_profile_image;
        public static final int owner_coins = com.linecorp.live.R.id.owner_coins;
        public static final int owner_points = com.linecorp.live.R.id.owner_points;
        public static final int owner_state = com.linecorp.live.R.id.owner_state;
        public static final int pk_date = com.linecorp.live.R.id.pk_date;
        public static final int pk_reward_type = com.linecorp.live.R.id.pk_reward_type;
        public static final int pk_summary_draw_count_text = com.linecorp.live.R.id.pk_summary_draw_count_text;
        public static final int pk_summary_lose_count_text = com.linecorp.live.R.id.pk_summary_lose_count_text;
        public static final int pk_summary_total_match_text = com.linecorp.live.R.id.pk_summary_total_match_text;
        public static final int pk_summary_win_count_text = com.linecorp.live.R.id.pk_summary_win_count_text;
        /**
         * ruleDes1 to ruleDes3 and ruleIcon1 to ruleIcon3 are plain numbered fields, not an array,
         * so code that walks them by number has to name each one.
         */
        public static final int ruleDes1 = com.linecorp.live.R.id.ruleDes1;
        public static final int ruleDes2 = com.linecorp.live.R.id.ruleDes2;
        public static final int ruleDes3 = com.linecorp.live.R.id.ruleDes3;
        public static final int ruleIcon1 = com.linecorp.live.R.id.ruleIcon1;
        public static final int ruleIcon2 = com.linecorp.live.R.id.ruleIcon2;
        public static final int ruleIcon3 = com.linecorp.live.R.id.ruleIcon3;
        public static final int userInfoBg = com.linecorp.live.R.id.userInfoBg;
        public static final int userInfoCurrentLevel = com.linecorp.live.R.id.userInfoCurrentLevel;
        public static final int userInfoGroupName = com.linecorp.live.R.id.userInfoGroupName;
        public static final int userInfoLevelName = com.linecorp.live.R.id.userInfoLevelName;
        public static final int userInfoProgress = com.linecorp.live.R.id.userInfoProgress;
        public static final int userInfoUpLevel = com.linecorp.live.R.id.userInfoUpLevel;

        /**
         * Private so this holder serves only for its static ids.
         */
        private ViewIds() {
        }
    }

    private LinecastResources() {
    }
}
