/*
 * Shows a horizontally scrolling row of stream items inside a vertical listing and extends it page
 * by page. The constructor fills a ListingAdapter2 with the first items and registers this item as
 * an Observer of the Loader. bind attaches that adapter to the holder's RecyclerView, and
 * scrolling near the end calls loadNext. When the loader notifies with a list of StreamView,
 * update wraps each one in a SearchNewStreamItem and appends it to the same adapter. Touches on
 * the row are posted on the default EventBus as BooleanHolder values.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.listing.Loader;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.ui.userpage.flags.BooleanHolder;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@RecyclerItemViewMarker(layoutId = R.layout.item_horizontal_recycler, holderClass = ChannelPageHorizontalRecyclerItem.LocalViewHolder.class)
public final class ChannelPageHorizontalRecyclerItem implements ItemView, Observer {

    /**
     * One adapter lives as long as the item, so items appended by update stay when the row is
     * rebound to a recycled holder.
     */
    @NonNull
    private ListingAdapter2 adapter = new ListingAdapter2();
    private RecyclerItemViewApngManager apngManager;
    private EventBus eventBus;
    Loader pager;

    /**
     * The pager is cast to java.util.Observable to register this item, so a Loader that is not an
     * Observable throws ClassCastException here.
     */
    public ChannelPageHorizontalRecyclerItem(ArrayList<ItemView> items, final RecyclerItemViewApngManager apngManager, EventBus eventBus, Loader pager) {
        adapter.setItems(items);
        this.pager = pager;
        this.apngManager = apngManager;
        this.eventBus = eventBus;
        ((Observable) pager).addObserver(this);
    }

    @Override
    public final void bind(final RecyclerView.ViewHolder viewHolder) {
        final LocalViewHolder vh = (LocalViewHolder) viewHolder;

        // Stops the inner list from dispatching nested scroll deltas to a nested-scrolling parent.
        vh.recyclerView.setNestedScrollingEnabled(false);

        // The scroll listener below keeps this manager and reads its visible and total counts.
        final LinearLayoutManager manager = new LinearLayoutManager(vh.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        vh.recyclerView.setAdapter(adapter);
        vh.recyclerView.setLayoutManager(manager);

        vh.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Request the next page once only five items are left
                if (manager.findLastVisibleItemPosition() >= manager.getItemCount() - 5) {
                    // Example: with 20 items, every scroll step that leaves position 15 or later
                    // as the last visible one calls loadNext while hasNext is true.
                    if (pager != null && pager.hasNext()) {
                        pager.loadNext();
                    }
                }
            }
        });
        vh.recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Posts true when the touch ends, false while it goes on
                if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
                    EventBus.getDefault().post(new BooleanHolder(false));
                } else {
                    EventBus.getDefault().post(new BooleanHolder(true));
                }
                // Returning false leaves the event unconsumed, so the RecyclerView still scrolls
                // and handles clicks.
                return false;
            }
        });
    }

    @Override
    public void update(Observable o, Object arg) {
        Logger.log("dragon_debug", "update");
        // Only a List argument is handled, and its elements are treated as StreamView, so any
        // other element type fails with ClassCastException in the loop.
        if (arg != null && arg instanceof List) {
            final List<StreamView> streams = (List<StreamView>) arg;
            ArrayList<ItemView> itemViews = new ArrayList<>();
            for (StreamView stream : streams) {
                itemViews.add(new SearchNewStreamItem(stream, true, -1, apngManager, eventBus));
            }
            // Appending keeps the items already shown, so each page lengthens the row instead of
            // replacing it.
            adapter.appendItems(itemViews);
        }
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.recycler_view) public RecyclerView recyclerView;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
