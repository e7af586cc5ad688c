/*
 * Mutable record of whether a user's voice effect is on, with its send time. Lombok @Data
 * generates accessors, equality and toString.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class VoiceEffectData implements Serializable {
    private User user;
    private boolean activated;
    private Long sentAt;
}
