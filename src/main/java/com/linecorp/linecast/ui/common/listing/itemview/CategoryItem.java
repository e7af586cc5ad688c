/*
 * Shows one category as a toggle button whose label is the category name in both states. The item
 * keeps its own checked flag, so a recycled holder shows this category's state on bind. On each
 * tap, the listener posts a CategoryClickEvent holding the button and the category, then copies
 * the button's new checked state back into the item.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.Category;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_recorder_category_list_recycler, holderClass = CategoryItem.LocalViewHolder.class)
public final class CategoryItem implements ItemView {

    /**
     * Holds the live ToggleButton, so a subscriber, like toString, reads the button's checked
     * state at the time it looks rather than when the event was made.
     */
    public static final class CategoryClickEvent {
        public final ToggleButton toggleButton;
        public final Category category;

        CategoryClickEvent(ToggleButton toggleButton, Category category) {
            this.toggleButton = toggleButton;
            this.category = category;
        }

        @Override
        public final String toString() {
            // The values are passed as arguments, so any '%' in the category name is printed as is.
            return String.format("checked:%s, item:%s", toggleButton.isChecked(), category.getName());
        }
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.root_view)
        ToggleButton rootView;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * No constructor sets these fields, so code in this package must assign category before bind,
     * or bind throws on category.getName().
     */
    Category category;
    EventBus eventBus;
    private boolean checked;

    @Override
    public final void bind(RecyclerView.ViewHolder viewHolder) {
        final LocalViewHolder vh = (LocalViewHolder) viewHolder;

        // The same text for on and off keeps the label unchanged when the button toggles.
        vh.rootView.setTextOff(category.getName());
        vh.rootView.setTextOn(category.getName());
        // Restores this item's stored state, since the recycled holder may last have shown another
        // category.
        vh.rootView.setChecked(checked);

        vh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before checked is updated, so a subscriber running during
                // post sees the item's old flag but the button's new state.
                CategoryClickEvent event = new CategoryClickEvent(vh.rootView, category);
                if (eventBus != null) {
                    eventBus.post(event);
                }
                // Copying the toggled state back lets the next bind show what the user chose.
                checked = vh.rootView.isChecked();
            }
        });
    }
}
