/*
 * A contract for setting widgets whose new marker can be switched on or off.
 */
package com.linecorp.linecast.ui.setting.widget;

public interface NewStateAware {
    void setNewState(boolean newState);
}
