/*
 * Mutable wrapper around one boolean flag, changeable in place by holders.
 */
package com.linecorp.linecast.ui.userpage.flags;

public final class BooleanHolder {

    public boolean enabled;

    public BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
