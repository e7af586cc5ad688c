/*
 * Exposes the user tied to an event, which may be null.
 */
package com.linecorp.linecast.p7chat.model.data

interface UserGetter {
    val user: User?
}
