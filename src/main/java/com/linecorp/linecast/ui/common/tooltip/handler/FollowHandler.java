/*
 * Step for the follow tooltip: gated on the anchor being visible, it is the only handler here that
 * puts the bubble below the anchor, with centered text from the OTHER type.
 */
package com.linecorp.linecast.ui.common.tooltip.handler;

import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.ui.common.tooltip.TooltipManager;
import com.linecorp.linecast.ui.common.tooltip.TooltipPopup;
import com.linecorp.linecast.ui.common.tooltip.condition.ViewVisibleCondition;
import com.linecorp.live.R;

public final class FollowHandler extends TooltipHandler {

    public FollowHandler(View anchor, View parent) {
        super(anchor, parent);
        this.addCondition(new ViewVisibleCondition(anchor));
    }

    @Override
    public final String getName(){
        return "Follow";
    }

    @Override
    public final void createTooltip(){
        if(popup != null) popup.dismiss();

        popup = new TooltipPopup();
        popup.setDismissListener(this);
        popup.setText(LineCastApp.getInstance().getResources().getString(R.string.liveglobal_stream_tooltip_followthisuser));
        popup.show((ViewGroup) parent, anchor, TooltipManager.TooltipType.OTHER, true);
    }
}
