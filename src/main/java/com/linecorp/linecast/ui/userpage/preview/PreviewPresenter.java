/*
 * Start and stop contract shared by the chat, entrance and frame preview pages.
 */
package com.linecorp.linecast.ui.userpage.preview;

public interface PreviewPresenter {
    void show();
    void hide();
}
