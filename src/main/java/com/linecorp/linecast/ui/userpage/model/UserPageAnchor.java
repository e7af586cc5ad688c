/*
 * Declares an empty final class, UserPageAnchor, holding no state or behaviour.
 */
package com.linecorp.linecast.ui.userpage.model;

public final class UserPageAnchor {
}
