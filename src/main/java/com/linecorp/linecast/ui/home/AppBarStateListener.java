package com.linecorp.linecast.ui.home;

/**
 * Listener notified when the app bar is revealed or hidden.
 */
public interface AppBarStateListener {
    /**
     * The two states an app bar listener can be told about.
     */
    enum AppBarState { REVEALED, HIDDEN }

    void onStateChanged(AppBarState appBarState);
}
