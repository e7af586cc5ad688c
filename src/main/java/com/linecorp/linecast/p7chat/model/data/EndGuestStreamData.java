/*
 * An immutable user and sentAt pair; the getUser() that Lombok generates satisfies UserGetter.
 */
package com.linecorp.linecast.p7chat.model.data;

import java.io.Serializable;

import lombok.Value;

@Value
public class EndGuestStreamData implements UserGetter, Serializable {
    private static final long serialVersionUID = -4693357599583564378L;
    User user;
    Long sentAt;
}
