/*
 * Step for the gift tooltip: shown only while the anchor is visible, above the anchor, with
 * centered text from the OTHER type and the default edge margins.
 */
package com.linecorp.linecast.ui.common.tooltip.handler;

import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.common.tooltip.TooltipManager;
import com.linecorp.linecast.ui.common.tooltip.TooltipPopup;
import com.linecorp.linecast.ui.common.tooltip.condition.ViewVisibleCondition;
import com.linecorp.live.R;

public final class GiftHandler extends TooltipHandler {

    /**
     * Passed to TooltipPrefs by tryShow to tell whether this tooltip was already seen.
     */
    public static String name = "Gift";

    public GiftHandler(View anchor, View parent) {
        super(anchor, parent);
        this.addCondition(new ViewVisibleCondition(anchor));
    }

    @Override
    public final String getName(){
        return name;
    }

    @Override
    public final void createTooltip(){
        // Dismisses any previous popup before building a new one, keeping at most one overlay per
        // handler.
        if(popup != null) popup.dismiss();

        popup = new TooltipPopup();
        popup.setDismissListener(this);
        popup.setText(LineCastApp.getInstance().getResources().getString(R.string.liveglobal_stream_tooltip_sendagift));
        popup.show((ViewGroup) parent, anchor, TooltipManager.TooltipType.OTHER, false);
    }
}
