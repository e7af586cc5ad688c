/*
 * Holds tooltip steps in a singly linked chain, appended at the tail through setNext, and drives
 * the chain from its head: show asks the first step to try to appear, and the request passes along
 * until one step shows, while dismiss, refresh and isShowing reach every step through the head.
 */
package com.linecorp.linecast.ui.common.tooltip;

import android.content.Context;

import com.linecorp.linecast.ui.common.tooltip.handler.TooltipStep;
import com.linecorp.linecast.util.TooltipPrefs;

public final class TooltipManager {

    private TooltipStep first = null;
    private TooltipStep last = null;

    private Context context;

    public TooltipManager(Context context) {
        this.context = context;
    }

    public final void add(TooltipStep step){
        if(first == null){
            first = step;
            last = step;
        }
        else {
            last.setNext(step);
            last = step;
        }
    }

    public final void show(){
        if(first != null) first.tryShow();
    }

    public final void dismiss(){
        if(first != null){
            if(this.isShowing()){
                // The all-tooltips flag is stored only if some step is on screen at the moment of
                // dismissal.
                TooltipPrefs.getPrefs().edit().putBoolean("key.TooltipPrefix.ALL", true).apply();
            }
            first.dismiss();
        }
    }

    public final boolean isShowing(){
        return first != null ? first.isShowing() : false;
    }

    public final void refresh(){
        if(first != null && first.isShowing()) first.refresh();
    }

    public enum TooltipType {
        SEEKBAR,
        DOUBLETAB,
        BOOKMARK,
        OTHER
    }
}
