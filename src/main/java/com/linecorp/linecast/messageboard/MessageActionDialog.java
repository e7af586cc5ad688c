/*
 * Lets callers close a message action dialog and check whether closing is allowed.
 */
package com.linecorp.linecast.messageboard;

public interface MessageActionDialog {
    void dismiss();

    boolean isDismissable();
}
