/*
 * Passes only for a non-null view whose own visibility is VISIBLE; INVISIBLE and GONE both fail,
 * and parent visibility is not checked.
 */
package com.linecorp.linecast.ui.common.tooltip.condition;

import android.view.View;

public final class ViewVisibleCondition implements TooltipCondition {

    private View view;

    public ViewVisibleCondition(View view) {
        this.view = view;
    }

    @Override
    public final boolean check(){
        return this.view != null && this.view.getVisibility() == View.VISIBLE;
    }
}
