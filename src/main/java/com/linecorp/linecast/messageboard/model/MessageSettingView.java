/*
 * Pairs a room's MessageSetting with a UserPenalty in one immutable value so both travel together;
 * two views are equal only when both parts match.
 */
package com.linecorp.linecast.messageboard.model;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

@Value
@EqualsAndHashCode
@ToString
public class MessageSettingView {
    private final MessageSetting roomSetting;
    private final UserPenalty userPenalty;

    public MessageSettingView(MessageSetting roomSetting, UserPenalty userPenalty) {
        this.roomSetting = roomSetting;
        this.userPenalty = userPenalty;
    }
}
