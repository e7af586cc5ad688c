package com.linecorp.linecast.ui;

/** A screen that handles the back key itself before the activity pops or finishes. */
public interface BackPressHandler {

    /** @return true when the back press was handled and nothing else should happen. */
    boolean handleOnBackPressed();
}
