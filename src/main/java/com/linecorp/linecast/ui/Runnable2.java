/*
 * Callback contract with a single no-argument, no-result execute action.
 */
package com.linecorp.linecast.ui;

public interface Runnable2 {
    public void execute();
}
