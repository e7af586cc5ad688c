/*
 * Abstract base for gift events: Lombok @Data adds setters, equality and toString, subclasses
 * supply getComboCount, and getUser hands back the sender.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
public abstract class GiftDataBase implements UserGetter, Serializable {
    public enum Type {
        LOVE
    }

    @Getter
    protected String key;
    @Getter
    protected String message;
    @Getter
    protected Type type;
    @Getter
    protected String itemId;
    @Getter
    protected String displayName;
    @Getter
    protected Long sentAt;
    @Getter
    protected boolean isNGGift;
    @Getter
    protected User sender;
    @Getter
    protected Integer rubyAmount;

    @Getter @Setter
    protected transient boolean isPlay = true;

    @Override
    public User getUser() {
        return sender;
    }

    public abstract int getComboCount();
}
