/*
 * Carries a poll's template type, question, option texts and stream id when it is registered.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public final class PollRegistrationRequest {
    private final String templateType;
    private final String question;
    private final List<String> options;
    private final String streamId;
}
