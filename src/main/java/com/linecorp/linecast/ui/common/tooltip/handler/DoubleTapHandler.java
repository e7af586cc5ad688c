/*
 * Step for the double-tap tooltip, shown above its anchor; it adds no visibility condition, and
 * the DOUBLETAB type makes the popup force the anchor visible while shown and hide it on an
 * overlay click.
 */
package com.linecorp.linecast.ui.common.tooltip.handler;

import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.common.tooltip.TooltipManager;
import com.linecorp.linecast.ui.common.tooltip.TooltipPopup;
import com.linecorp.live.R;

public final class DoubleTapHandler extends TooltipHandler {

    public DoubleTapHandler(View anchor, View parent) {
        super(anchor, parent);
    }

    public static String name = "DoubleTap";

    @Override
    public final String getName(){
        return name;
    }

    @Override
    public final void createTooltip(){
        // Removes an earlier popup so a second createTooltip call does not leave two overlays.
        if(popup != null) popup.dismiss();

        popup = new TooltipPopup();
        popup.setDismissListener(this);
        popup.setText(LineCastApp.getInstance().getResources().getString(R.string.liveglobal_archivedstream_tooltip_doubletaptonavigate));
        popup.show((ViewGroup) parent, anchor, TooltipManager.TooltipType.DOUBLETAB, false);
    }
}
