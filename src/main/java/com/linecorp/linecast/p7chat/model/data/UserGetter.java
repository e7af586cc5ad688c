/*
 * Lets message classes expose their sending user through one common getter.
 */
package com.linecorp.linecast.p7chat.model.data;

public interface UserGetter {
    User getUser();
}
