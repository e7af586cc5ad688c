/*
 * Immutable configuration holding two feature switches, terms info, and two integer limits.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.AllArgsConstructor;
import lombok.Value;

@Value
@AllArgsConstructor
public class MiscConfigView {
    boolean checkInEnable;
    boolean privateStreamEnable;
    TermsInfo terms;
    int minDisplayLevel;
    int maxBookmarkCount;
}
