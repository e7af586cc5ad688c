/*
 * Has no fields or behavior; an instance carries no data.
 */
package com.linecorp.linecast.ui.p7player.event;

public final class EmptyHolder {
    public EmptyHolder() {
    }
}
