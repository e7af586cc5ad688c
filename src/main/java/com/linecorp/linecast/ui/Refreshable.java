/*
 * Contract for components that redraw their view on request via refreshView.
 */
package com.linecorp.linecast.ui;

public interface Refreshable {
    void refreshView();

}
