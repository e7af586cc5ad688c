/*
 * Fills the two-item menu layout with the configured items, swapping their sides when the anchor
 * is laid out right to left. Each view gets this popup as its click listener and its MenuItem as
 * its tag, so MenuPopup.onClick can report it.
 */
package com.linecorp.linecast.messageboard.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

public final class TwoItemMenu extends MenuPopup {
    public TwoItemMenu(MenuConfig config) {
        super(config);
    }

    @Override
    protected final View createContentView() {
        View popupView = LayoutInflater.from(config.anchorView.getContext()).inflate(R.layout.menu_two_items, null);

        boolean isRtl = ViewLayoutUtils.isViewRtl(config.anchorView);
        // With items A, B, left-to-right gives item_left=A and item_right=B. Right-to-left gives
        // item_left=B and item_right=A.
        int leftIndex = isRtl ? 1 : 0;
        int rightIndex = isRtl ? 0 : 1;

        MenuItem left = config.items.get(leftIndex);
        TextView leftView = (TextView) popupView.findViewById(R.id.item_left);
        leftView.setText(left.label);
        leftView.setOnClickListener(this);
        leftView.setTag(left);

        MenuItem right = config.items.get(rightIndex);
        TextView rightView = (TextView) popupView.findViewById(R.id.item_right);
        rightView.setText(right.label);
        rightView.setOnClickListener(this);
        rightView.setTag(right);

        return popupView;
    }
}
