package com.linecorp.linecast.ui.p7player;

/**
 * App-wide switch for the window focus check. PlayerContainerFragment turns the check off for the
 * moment the system bars animate back in, so that their focus change is not taken for a real one,
 * and turns it on again 100 ms later.
 */
public final class WindowFocusChecker {

    private boolean disabled;

    public void setDisable(boolean disabled) {
        this.disabled = disabled;
    }
}
