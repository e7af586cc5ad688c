/*
 * Sends the chosen option index for a poll when an answer is submitted.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public final class PollSubmitAnswerRequest {
    private final long pollId;
    private final long selectedIndex;
}
