/*
 * Mutable holder for a single boolean switch that starts enabled.
 */
package com.linecorp.linecast.ui;

public final class ToggleFlag {

    public boolean enabled = true;
}
