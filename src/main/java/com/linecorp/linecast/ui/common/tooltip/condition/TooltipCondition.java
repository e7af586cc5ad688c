/*
 * A single yes-or-no check a tooltip step runs before it may show.
 */
package com.linecorp.linecast.ui.common.tooltip.condition;

public interface TooltipCondition {
    boolean check();
}
