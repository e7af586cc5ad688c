/*
 * Wraps one mutable boolean, enabled, set by the constructor and freely reassignable.
 */
package com.linecorp.linecast.ui.userpage.model;

public final class UserPageFlag {
    public boolean enabled;

    public UserPageFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
