/*
 * Base step of a tooltip chain: each handler owns at most one popup, a set of show conditions and
 * a link to the next step. tryShow shows this tooltip if it is unseen, every condition passes and
 * an anchor exists; otherwise it reports a popup already up, or else defers to the next step.
 * dismiss, refresh and isShowing likewise walk the chain from this step onward. Clicking a popup's
 * overlay calls onDismiss, which lets the next step try to show.
 */
package com.linecorp.linecast.ui.common.tooltip.handler;

import android.view.View;

import com.linecorp.linecast.ui.common.tooltip.TooltipPopup;
import com.linecorp.linecast.ui.common.tooltip.condition.TooltipCondition;
import com.linecorp.linecast.util.TooltipPrefs;

import java.util.HashSet;

public abstract class TooltipHandler implements TooltipPopup.DismissListener, TooltipStep {

    protected View anchor;
    protected TooltipPopup popup;
    protected View parent;
    protected HashSet<TooltipCondition> conditions;
    protected TooltipStep next;

    public TooltipHandler(View anchor, View parent) {
        this.anchor = anchor;
        this.parent = parent;
        this.conditions = new HashSet<>(2);
    }

    public final void addCondition(TooltipCondition condition) {
        this.conditions.add(condition);
    }

    @Override
    public final TooltipStep setNext(TooltipStep step) {
        this.next = step;
        return this;
    }

    @Override
    public final boolean tryShow() {
        boolean shown = false;
        parent.getContext(); // fails early when no parent view was given
        boolean verify = !TooltipPrefs.hasSeenTooltip(this.getName());

        verify = verify && allVerify(conditions);
        verify = verify && anchor != null;

        if (verify) {
            // Marked seen before the popup is built, keyed by getName.
            TooltipPrefs.markTooltipSeen(this.getName());
            this.createTooltip();
            shown = true;
        } else if (popup != null && popup.showing) {
            shown = true;
        } else if (next != null) {
            shown = next.tryShow();
        }
        return shown;
    }

    @Override
    public void dismiss() {
        if(popup != null && popup.showing) popup.dismiss();
        if(next != null) next.dismiss();
    }

    @Override
    public final void refresh(){
        if(popup != null && popup.showing) popup.refresh();
        if(next != null) next.refresh();
    }

    @Override
    public void onDismiss() {
        // Only overlay clicks reach here, so a programmatic dismiss does not start the next
        // tooltip.
        if (next != null) next.tryShow();
    }

    @Override
    public boolean isShowing() {
        if(popup != null && popup.showing) {
            return true;
        }
        else if(next != null) {
            return next.isShowing();
        }
        return false;
    }

    private boolean allVerify(HashSet<TooltipCondition> conditions) {
        if(conditions != null) {
            for (TooltipCondition condition : conditions) {
                // A null condition is skipped, and an empty set passes.
                if (condition != null && !condition.check()) {
                    return false;
                }
            }
        }
        return true;
    }

    protected abstract void createTooltip();

}
