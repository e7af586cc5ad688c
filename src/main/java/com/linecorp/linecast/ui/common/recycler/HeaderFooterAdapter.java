/*
 * Wraps another RecyclerView adapter and adds an optional header row before its items and an
 * optional footer row after them. Positions shift by one while a header factory is set. Header and
 * footer rows use two reserved view types; their holders come from SpecialViewHolderFactory
 * objects and are never bound. Data observers and lifecycle callbacks are passed through to the
 * wrapped adapter. Footer visibility changes are posted to the main thread, and the insertion or
 * removal is announced there.
 */
package com.linecorp.linecast.ui.common.recycler;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public final class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final RecyclerView.Adapter wrapped;

    private SpecialViewHolderFactory headerFactory;
    private SpecialViewHolderFactory footerFactory;
    private boolean footerVisible = false;

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        this.wrapped = adapter;
    }

    public final void setFooterFactory(SpecialViewHolderFactory footerFactory) {
        // A new footer factory starts hidden, so setFooterVisible must be called to show it.
        boolean wasShown = this.footerFactory != null && footerVisible;
        int footerPosition = getItemCount() - 1;
        this.footerFactory = footerFactory;
        footerVisible = false;
        if (wasShown) {
            notifyItemRemoved(footerPosition);
        }
    }

    public final void setFooterVisible(final boolean visible) {
        // With no factory the flag is only stored and nothing is notified, because getItemCount
        // counts no footer without a factory.
        if (footerFactory == null) {
            footerVisible = visible;
            return;
        }

        // The change runs later on the main thread, so getItemCount does not reflect it right
        // after this call returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Repeated calls with the same value notify nothing.
                if (footerVisible == visible) {
                    return;
                }

                footerVisible = visible;

                if (footerVisible) {
                    // The footer is notified at index wrapped.getItemCount(); with 10 wrapped
                    // items it is inserted or removed at 10.
                    notifyItemInserted(wrapped.getItemCount());
                } else {
                    notifyItemRemoved(wrapped.getItemCount());
                }
            }
        });
    }

    private boolean hasHeader() {
        return headerFactory != null;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return headerFactory.createViewHolder(parent);

            case TYPE_FOOTER:
                return footerFactory.createViewHolder(parent);

            default:
                return wrapped.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders are not bound. Other positions reach the wrapped adapter one
        // lower when a header is present.
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
            case TYPE_FOOTER:
                break;

            default:
                int childPosition = position;
                if (hasHeader()) {
                    childPosition -= 1;
                }

                wrapped.onBindViewHolder(holder, childPosition);
                break;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
            case TYPE_FOOTER:
                break;

            default:
                int childPosition = position;
                if (hasHeader()) {
                    childPosition -= 1;
                }

                wrapped.onBindViewHolder(holder, childPosition, payloads);
                break;
        }
    }

    @Override
    public final long getItemId(int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
            case TYPE_FOOTER:
                // -1 is RecyclerView.NO_ID, which is returned for the header and the footer.
                return -1;

            default:
                int childPosition = position;
                if (hasHeader()) {
                    childPosition -= 1;
                }

                return wrapped.getItemId(childPosition);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Example with a header and 3 wrapped items: position 0 is the header, positions 1 to 3
        // map to wrapped 0 to 2, and position 4 is the footer.
        int prefixCount = hasHeader() ? 1 : 0;
        if (position < prefixCount) {
            return TYPE_HEADER;
        }

        int childCount = wrapped.getItemCount();
        if (position - prefixCount < childCount) {
            int adaptedPosition = position;
            if (hasHeader()) {
                adaptedPosition -= 1;
            }
            return wrapped.getItemViewType(adaptedPosition);
        }

        // Any position past the wrapped items is treated as the footer; getItemCount counts one
        // only while the footer is visible.
        return TYPE_FOOTER;
    }

    @Override
    public final int getItemCount() {
        int itemCount = wrapped.getItemCount();

        if (hasHeader()) {
            itemCount += 1;
        }

        if (footerFactory != null && footerVisible) {
            itemCount += 1;
        }

        return itemCount;
    }

    @Override
    public final void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
        // Applied to both adapters so the wrapped adapter's flag matches this one.
        wrapped.setHasStableIds(hasStableIds);
    }

    @Override
    public final void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        // The same observer is also registered on the wrapped adapter, so the wrapped adapter's
        // own notify calls reach the RecyclerView directly, using the wrapped adapter's positions.
        wrapped.registerAdapterDataObserver(observer);
    }

    @Override
    public final void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        wrapped.unregisterAdapterDataObserver(observer);
        super.unregisterAdapterDataObserver(observer);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        wrapped.onViewRecycled(holder);
    }

    @Override
    public final boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return wrapped.onFailedToRecycleView(holder);
    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        wrapped.onViewAttachedToWindow(holder);
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        wrapped.onViewDetachedFromWindow(holder);
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        wrapped.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        wrapped.onDetachedFromRecyclerView(recyclerView);
    }

    public interface SpecialViewHolderFactory {
        RecyclerView.ViewHolder createViewHolder(ViewGroup parent);
    }

    /**
     * The two lowest int values serve as view types, kept apart from the wrapped adapter's types
     * as long as it never returns these two values.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
}
