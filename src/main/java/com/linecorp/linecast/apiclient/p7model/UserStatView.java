/*
 * Immutable snapshot of a user's streamer summary, coin and ruby balances, and archived count.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Value;

@Value
public class UserStatView {
    StreamerTinyView streamer;
    BillingBalance coinBalance;
    MyRubyBalance rubyBalance;
    int archivedCount;
}
