/*
 * Adds a ranking score to the viewer fields inherited from ViewerView.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

@Data
public class ViewerRankingView extends ViewerView {
    private long rankingScore;
}
