/*
 * Immutable Lombok value holding one user's penalty reason, time span and activation flag.
 */
package com.linecorp.linecast.messageboard.model;

import lombok.Value;

@Value
public class UserPenalty {
    String userId;
    String reason;
    long startTime;
    long endTime;
    long createTime;
    boolean activated;
}
