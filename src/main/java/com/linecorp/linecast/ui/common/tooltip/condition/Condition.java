package com.linecorp.linecast.ui.common.tooltip.condition;

/**
 * A condition that a player tooltip step checks before it shows: the tooltip may be shown only
 * while isVisible() answers true.
 */
public interface Condition {
    boolean isVisible();
}
