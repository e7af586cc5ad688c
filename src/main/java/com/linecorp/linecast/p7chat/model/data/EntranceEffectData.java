/*
 * A mutable holder for a sender and a sentAt value, with setters from @Data; getUser is written by
 * hand so UserGetter callers receive sender.
 */
package com.linecorp.linecast.p7chat.model.data;

import lombok.Data;

@Data
public class EntranceEffectData implements UserGetter {
    private User sender;
    private Long sentAt;

    // The sender is the user this entrance effect belongs to.
    @Override
    public User getUser() {
        return sender;
    }
}
