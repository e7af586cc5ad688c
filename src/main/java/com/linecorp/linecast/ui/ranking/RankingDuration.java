/*
 * Lists the three ranking periods, each with its tab index, a string resource for its tab title,
 * and the period string sent to the ranking service.
 */
package com.linecorp.linecast.ui.ranking;

import com.linecorp.live.R;

public enum RankingDuration {
    DAILY(0, R.string.ranking_date_daily, "DAILY"),
    WEEKLY(1, R.string.ranking_date_weekly, "WEEKLY"),
    MONTHLY(2, R.string.ranking_date_monthly, "MONTHLY");

    public final int index;
    public final int titleRes;
    public final String period;

    RankingDuration(int index, int titleRes, String period) {
        this.index = index;
        this.titleRes = titleRes;
        this.period = period;
    }
}
