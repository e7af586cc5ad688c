/*
 * Pairs the current user's own contribution with a paginated list of fan entries for an ongoing
 * pledge.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public final class PledgeOngoingFanListView implements Serializable {
    private static final long serialVersionUID = 7057021525696813526L;

    private final int myContribution;
    private final PaginationContainer<PledgeFanInfoView> fanList;
}
