/*
 * Immutable, serializable record of a screen capture in a room, holding the user, capture time and
 * room id; the class declares no methods, so Lombok's generated getters are what satisfy
 * UserGetter.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class ScreenCaptureData implements UserGetter, Serializable {

    private static final long serialVersionUID = 5794285598385714542L;

    private final User user;
    private final Long capturedAt;
    private final String roomId;

    public ScreenCaptureData(User user, Long capturedAt, String roomId) {
        this.user = user;
        this.capturedAt = capturedAt;
        this.roomId = roomId;
    }
}
