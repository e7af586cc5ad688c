/*
 * Mutable data for one user page menu entry: icon, label, counters, balance, badge flag, VIP state
 * and menu type.
 */
package com.linecorp.linecast.ui.userpage;

import com.linecorp.linecast.apiclient.p7model.BillingBalance;
import com.linecorp.linecast.apiclient.p7model.ServerTime;

public final class UserPageMenuItem {

    int iconResId;
    String name;
    int count;
    int subCount;
    long amount;
    BillingBalance balance;
    boolean vipUser;
    boolean hasBadge;
    MyPageEndNewFragment.MyPageItemType type;
    ServerTime vipUserTimeInfo;
}
