/*
 * Immutable pair of a streamer's joined ongoing ranking events and ongoing pledges.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Value;

@Value
public class StreamerOngoingActivityView {
    RankingEventInfoListView joinedOngoingEventList;
    PledgeOngoingListView pledgeOngoingList;
}
