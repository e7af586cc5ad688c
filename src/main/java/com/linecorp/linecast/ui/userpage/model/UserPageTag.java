/*
 * Declares an empty final class, UserPageTag, holding no state or behaviour.
 */
package com.linecorp.linecast.ui.userpage.model;

public final class UserPageTag {
}
