/*
 * Fills the one-item menu layout with the first configured item. MenuBuilder uses this class only
 * when exactly one item exists.
 */
package com.linecorp.linecast.messageboard.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.linecorp.live.R;

public final class SingleItemMenu extends MenuPopup {
    public SingleItemMenu(MenuConfig config) {
        super(config);
    }

    @Override
    protected final View createContentView() {
        // Inflated with no parent because Tooltip adds it to its own frame at wrap-content size.
        View popupView = LayoutInflater.from(config.anchorView.getContext()).inflate(R.layout.menu_one_items, null);

        MenuItem item = config.items.get(0);
        TextView itemView = (TextView) popupView.findViewById(R.id.item_left);
        itemView.setText(item.label);
        itemView.setOnClickListener(this);
        itemView.setTag(item);

        return popupView;
    }
}
