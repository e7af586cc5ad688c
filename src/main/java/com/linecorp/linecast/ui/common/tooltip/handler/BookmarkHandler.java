/*
 * Step for the bookmark tooltip: it shows only while the anchor is visible, and it places the text
 * above the anchor with the narrow left edge margin.
 */
package com.linecorp.linecast.ui.common.tooltip.handler;

import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.common.tooltip.TooltipManager;
import com.linecorp.linecast.ui.common.tooltip.TooltipPopup;
import com.linecorp.linecast.ui.common.tooltip.condition.ViewVisibleCondition;
import com.linecorp.live.R;

public final class BookmarkHandler extends TooltipHandler {

    public BookmarkHandler(View anchor, View parent) {
        super(anchor, parent);
        this.addCondition(new ViewVisibleCondition(anchor));
    }

    /**
     * Public and non-final, so getName returns whatever value this field holds at call time.
     */
    public static String name = "BookMark";

    @Override
    public final String getName(){
        return name;
    }

    @Override
    public final void createTooltip(){
        // Any earlier popup from this handler is removed first so repeated calls never stack
        // overlays.
        if(popup != null) popup.dismiss();

        popup = new TooltipPopup();
        popup.setDismissListener(this);
        popup.useNarrowLeftMargin();
        popup.setText(LineCastApp.getInstance().getResources().getString(R.string.liveglobal_archivedstream_tooltip_taptoplayhighlights));
        popup.show((ViewGroup) parent, anchor, TooltipManager.TooltipType.BOOKMARK, false);
    }
}
