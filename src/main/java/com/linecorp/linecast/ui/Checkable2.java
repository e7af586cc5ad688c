/*
 * Single-method contract through which an implementer reports readiness via isReady. The player
 * screens answer the back key through it, so it is their BackPressHandler too.
 */
package com.linecorp.linecast.ui;

public interface Checkable2 extends BackPressHandler {

    public boolean isReady();

    @Override
    default boolean handleOnBackPressed() {
        return isReady();
    }
}
