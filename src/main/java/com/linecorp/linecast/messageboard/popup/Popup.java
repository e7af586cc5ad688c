/*
 * Lets callers show and dismiss a menu without knowing its subclass.
 */
package com.linecorp.linecast.messageboard.popup;

public interface Popup {
    void show();

    void dismiss();
}
