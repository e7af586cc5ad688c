/*
 * Single-method contract through which an implementer reports readiness via isReady.
 */
package com.linecorp.linecast.ui;

public interface Checkable2 {

    public boolean isReady();
}
