/*
 * Mutable stream-id and on/off pair; Lombok @Data adds accessors, equality and toString.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SendVoiceEffectRequest {
    private String streamId;
    private boolean activated;
}
