/*
 * One link of a tooltip chain, operated on from the head by the manager.
 */
package com.linecorp.linecast.ui.common.tooltip.handler;

public interface TooltipStep {
    TooltipStep setNext(TooltipStep next);
    boolean tryShow();
    void dismiss();
    void refresh();
    boolean isShowing();
    String getName();
}
