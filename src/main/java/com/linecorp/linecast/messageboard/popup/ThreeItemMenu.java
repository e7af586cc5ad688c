/*
 * Fills the three-item menu layout, placing items by the anchor's layout direction. The middle
 * item keeps its place, and the outer two swap in right-to-left layouts. Each view gets this popup
 * as its click listener and its MenuItem as its tag, so MenuPopup.onClick can report it.
 */
package com.linecorp.linecast.messageboard.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

public final class ThreeItemMenu extends MenuPopup {
    public ThreeItemMenu(MenuConfig config) {
        super(config);
    }

    @Override
    protected final View createContentView() {
        View popupView = LayoutInflater.from(config.anchorView.getContext()).inflate(R.layout.menu_three_items, null);

        boolean isRtl = ViewLayoutUtils.isViewRtl(config.anchorView);
        // With items A, B, C, left-to-right gives item_left=A and item_right=C. Right-to-left
        // gives item_left=C and item_right=A.
        int leftIndex = isRtl ? 2 : 0;
        int rightIndex = isRtl ? 0 : 2;

        MenuItem left = config.items.get(leftIndex);
        TextView leftView = (TextView) popupView.findViewById(R.id.item_left);
        leftView.setText(left.label);
        leftView.setOnClickListener(this);
        leftView.setTag(left);

        MenuItem center = config.items.get(1);
        TextView centerView = (TextView) popupView.findViewById(R.id.item_center);
        centerView.setText(center.label);
        centerView.setOnClickListener(this);
        centerView.setTag(center);

        MenuItem right = config.items.get(rightIndex);
        TextView rightView = (TextView) popupView.findViewById(R.id.item_right);
        rightView.setText(right.label);
        rightView.setOnClickListener(this);
        rightView.setTag(right);

        return popupView;
    }
}
