/*
 * Immutable, serializable fan ranking that holds the user's own ranking score beside a list of
 * ranked user entries.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public final class FanRankingView implements Serializable {
    private static final long serialVersionUID = 7057021525696813526L;

    private final int myRankingScore;
    private final List<UserRankingView> userFanRankingList;

}
