/*
 * Adds a ranking score to the user fields inherited from UserView.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class UserRankingView extends UserView implements Serializable {
    private static final long serialVersionUID = 6947575491439219166L;
    private long rankingScore;
}
