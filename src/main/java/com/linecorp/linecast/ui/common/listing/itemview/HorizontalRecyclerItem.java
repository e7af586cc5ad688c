/*
 * Shows a titled header above a horizontal, nested list of other items. A constructor wraps the
 * given items in a ListingAdapter2, and bind attaches that adapter, with a new horizontal
 * LinearLayoutManager, to the holder's RecyclerView. Settings made before bind (padding, title
 * styling and divider spacing) are applied on each bind. Because the holder's list may be recycled
 * from another item, bind first removes earlier divider decorations and scroll listeners before
 * adding its own.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.live.R;

import java.util.ArrayList;

@RecyclerItemViewMarker(
        layoutId = R.layout.item_horizontal_recycler_header,
        holderClass = HorizontalRecyclerItem.LocalViewHolder.class
)
public final class HorizontalRecyclerItem implements ItemView {
    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.header_text_view) public TextView tvTitle;
        @Bind(R.id.recycler_view)    public RecyclerView recyclerView;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    private RecyclerView.OnScrollListener scrollListener;
    private ArrayList<ItemView> items;

    private String title;
    @NonNull private ListingAdapter2 adapter;

    public HorizontalRecyclerItem() {}


    public HorizontalRecyclerItem(ArrayList<ItemView> items) {
        this(items, (String) null);
    }

    public HorizontalRecyclerItem(ArrayList<ItemView> items, String headerTitle) {
        this.title = headerTitle;
        this.adapter = new ListingAdapter2();
        this.adapter.setItems(items);
        this.items = items;
    }

    /**
     * Bottom padding in dp for the nested list; 0 means bind leaves the layout's padding as it is.
     */
    private int paddingDp = 0;

    /**
     * Takes effect at the next bind, giving the nested list 11 dp of bottom padding.
     */
    public void enlargePadding() {
        paddingDp = 11;
    }

    public interface TitleStyler {
        void styleTitle(TextView textView);
    }

    @Nullable
    private TitleStyler titleStyler;

    public void setTitleStyler(TitleStyler titleStyler) {
        this.titleStyler = titleStyler;
    }

    /**
     * Gives the space in pixels put before the nested item at the given adapter position.
     */
    public interface HorizontalDivider {
        /**
         * The position is the adapter position, which is -1 (RecyclerView.NO_POSITION) for a view
         * no longer in the adapter.
         */
        int getSpace(RecyclerView parent, int position);
    }

    @Nullable
    private HorizontalDivider divider;

    public void setDivider(HorizontalDivider divider) {
        this.divider = divider;
    }

    static final class DividerDecoration extends RecyclerView.ItemDecoration {
        private final HorizontalDivider divider;

        DividerDecoration(HorizontalDivider divider) {
            this.divider = divider;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int space = divider.getSpace(parent, parent.getChildAdapterPosition(view));
            // The space goes on the side the list starts from.
            if (ViewCompat.getLayoutDirection(parent) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                // For a space of 12 px, a right-to-left list gets a 12 px right offset and a
                // left-to-right list a 12 px left one.
                outRect.set(0, 0, space, 0);
            } else {
                outRect.set(space, 0, 0, 0);
            }
        }
    }

    /**
     * Has no header title, so bind hides the header text view.
     */
    public HorizontalRecyclerItem(ArrayList<ItemView> items, RecyclerView.OnScrollListener scrollListener) {
        this.title = null;
        this.adapter = new ListingAdapter2();
        this.adapter.setItems(items);
        this.items = items;
        this.scrollListener = scrollListener;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder holderM = (LocalViewHolder) holder;

        if (paddingDp != 0) {
            // The left padding becomes 8 dp, top and right 0, and bottom paddingDp; after
            // enlargePadding that is 8, 0, 0 and 11 dp.
            holderM.recyclerView.setPadding(UiUtil.dipToPixelsInt(8), 0, UiUtil.dipToPixelsInt(0), UiUtil.dipToPixelsInt(paddingDp));
        }
        // A new layout manager is made on each bind because the holder may have been used by
        // another item.
        holderM.recyclerView.setLayoutManager(new LinearLayoutManager(holderM.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        holderM.recyclerView.setAdapter(this.adapter);
        holderM.recyclerView.setNestedScrollingEnabled(false);

        // A recycled view may still carry the spacing of an earlier bind, so it is replaced.
        for (int i = holderM.recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
            // Walking from the last index down keeps the indices still to be checked valid after
            // each removal.
            if (holderM.recyclerView.getItemDecorationAt(i) instanceof DividerDecoration) {
                holderM.recyclerView.removeItemDecorationAt(i);
            }
        }
        if (divider != null) {
            holderM.recyclerView.addItemDecoration(new DividerDecoration(divider));
        }

        // Cleared on every bind, so a recycled list drops the listener of an earlier item.
        holderM.recyclerView.clearOnScrollListeners();
        if(scrollListener != null) {
            holderM.recyclerView.addOnScrollListener(scrollListener);
        }

        // The styler runs on every bind, before the text is set. A recycled header keeps any
        // styling from an earlier item when this item has no styler.
        if (titleStyler != null) {
            titleStyler.styleTitle(holderM.tvTitle);
        }

        if (this.title != null) {
            UiUtil.setViewsVisibility(View.VISIBLE, holderM.tvTitle);
            holderM.tvTitle.setText(this.title);
        } else {
            UiUtil.setViewsVisibility(View.GONE, holderM.tvTitle);
        }
    }
}
