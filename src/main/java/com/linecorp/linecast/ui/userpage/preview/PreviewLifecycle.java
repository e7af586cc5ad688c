/*
 * Start and stop pair that the entrance and frame preview controllers implement to run and halt
 * their repeating refresh.
 */
package com.linecorp.linecast.ui.userpage.preview;

public interface PreviewLifecycle {
    void start();

    void stop();
}
