/*
 * Following view plus a ranking score; the generated equals compares only this class's score
 * field.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

@Data
public class StreamerRankingView extends StreamerFollowingView {

    private long rankingScore;
}
