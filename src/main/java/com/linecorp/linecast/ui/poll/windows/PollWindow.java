/*
 * Operations the manager uses to show, refresh and close poll windows.
 */
package com.linecorp.linecast.ui.poll.windows;

public interface PollWindow {


    PollWindow show(PollWindowManager pollWindowManager);

    void close();

    boolean isShowing();

    void update();

    void hideKeyboard();

}
