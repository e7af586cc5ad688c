/*
 * Mutable chat message bean: built with the no-arg constructor and filled through Lombok setters,
 * with getUser returning the sender for UserGetter.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
public class MessageData implements UserGetter, Serializable {
    private static final long serialVersionUID = 9090857457929272052L;

    @Getter @Setter
    private String key;
    @Getter @Setter
    private String message;
    @Getter @Setter
    private String roomId;
    @Getter @Setter
    private User sender;
    @Getter @Setter
    private Long sentAt;
    @Getter @Setter
    private boolean isNGMessage;
    @Getter @Setter
    private boolean isFlyingMessage;

    /**
     * Serialization and Lombok equality both drop these two transient fields, so after
     * deserialization this is false and score is 0.
     */
    @Getter @Setter
    private transient boolean isPlayFlyingMessage = true;
    @Getter @Setter
    private transient long score = 0;

    public MessageData() {
    }

    @Override
    public User getUser() {
        return sender;
    }
}
