/*
 * A two-state switch that starts enabled and notifies its listener only on a real change, so
 * repeated enable() or disable() calls in the same state do nothing.
 */
package com.linecorp.linecast.ui.p7player;

public final class ToggleController {
    private final ToggleListener listener;
    boolean enabled;

    public ToggleController(ToggleListener listener) {
        this.listener = listener;
        enabled = true;
    }


    public final void disable() {
        if (!enabled)
            return;
        // The listener runs before the flag flips, so enabled still reads true inside
        // onDisabled().
        listener.onDisabled();
        enabled = false;
        return;
    }

    public final void enable() {
        if (enabled)
            return;
        listener.onEnabled();
        enabled = true;
        return;
    }


     public static interface ToggleListener {

         void onEnabled();
         void onDisabled();
     }
}
