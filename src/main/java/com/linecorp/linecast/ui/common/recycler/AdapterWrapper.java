/*
 * Wraps another RecyclerView adapter and adds an optional header at position 0 and an optional
 * footer after the wrapped items. Header and footer use the reserved view types Integer.MIN_VALUE
 * and MIN_VALUE+1, so the wrapped adapter's own types must avoid these values. Every other
 * position is shifted back by one when there is a header and delegated. The footer counts only
 * when it has a factory and is marked visible. Holder lifecycle callbacks and observer
 * registrations are passed through to the wrapped adapter.
 */
package com.linecorp.linecast.ui.common.recycler;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

// wrapper to support extra header / footer view holders
public final class AdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Creates header or footer holders. These are never bound, so a holder must be complete when
     * created.
     */
    public interface ViewHolderFactory {
        RecyclerView.ViewHolder createViewHolder(ViewGroup parent);
    }

    public final RecyclerView.Adapter wrapped;

    private ViewHolderFactory headerFactory;
    private ViewHolderFactory footerFactory;
    private boolean footerVisible = false;

    public AdapterWrapper(RecyclerView.Adapter wrappedAdapter) {
        wrapped = wrappedAdapter;
    }

    /**
     * Setting a factory hides the footer, notifying observers if it was shown.
     */
    public final void setFooterFactory(ViewHolderFactory factory) {
        boolean footerShown = footerFactory != null && footerVisible;
        // Computed before the factory and flag change, while the footer still counts. For example,
        // 10 items plus a shown footer give position 10.
        int footerPosition = getItemCount() - 1;
        footerFactory = factory;
        // Every new factory starts hidden, so call setFooterVisible(true) after setting one.
        footerVisible = false;
        if (footerShown) {
            notifyItemRemoved(footerPosition);
        }
    }

    public final void setFooterVisible(final boolean visible) {
        // Without a factory the flag is stored at once with no notification, and a later
        // setFooterFactory resets it to false.
        if (footerFactory == null) {
            footerVisible = visible;
            return;
        }

        // The change is posted to the main looper, so it takes effect later. The equality check
        // runs when the post executes, so a repeated call with the same value sends no
        // notification.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (footerVisible == visible) return;

                footerVisible = visible;
                if (footerVisible) {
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
        // The reserved types go to the matching factory; all other types are created by the
        // wrapped adapter.
        switch (viewType) {
            case Integer.MIN_VALUE: {
                return headerFactory.createViewHolder(parent);
            }
            case Integer.MIN_VALUE + 1: {
                return footerFactory.createViewHolder(parent);
            }
            default: {
                return wrapped.onCreateViewHolder(parent, viewType);
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            // Header and footer holders stay as created. Data rows are bound with the header
            // offset removed, so adapter position 3 with a header binds wrapped item 2.
            case Integer.MIN_VALUE: {
                break;
            }
            case Integer.MIN_VALUE + 1: {
                break;
            }
            default: {
                if (hasHeader()) {
                    position -= 1;
                }
                wrapped.onBindViewHolder(holder, position);
            }
        }
    }


    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Same routing as the two-argument bind, keeping the payloads for partial rebinds.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case Integer.MIN_VALUE: {
                break;
            }
            case Integer.MIN_VALUE + 1: {
                break;
            }
            default: {
                if (hasHeader()) {
                    position -= 1;
                }
                wrapped.onBindViewHolder(holder, position, payloads);
            }
        }
    }

    @Override
    public final long getItemId(int position) {
        // Header and footer report NO_ID; data rows use the wrapped adapter's ids.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case Integer.MIN_VALUE: {
                return RecyclerView.NO_ID;
            }
            case Integer.MIN_VALUE + 1: {
                return RecyclerView.NO_ID;
            }
            default: {
                if (hasHeader()) {
                    position -= 1;
                }
                return wrapped.getItemId(position);
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Position 0 is the header when one exists. After removing that offset, any position at or
        // past the wrapped count maps to the footer type, so getItemCount decides whether that
        // position exists. With a header and 5 items: 0 is the header, 1 to 5 are wrapped 0 to 4,
        // and 6 is the footer.
        int adjPosition = position;
        if (hasHeader()) {
            if (adjPosition < 1) {
                return Integer.MIN_VALUE;
            }
            adjPosition -= 1;
        }

        int dataCount = wrapped.getItemCount();
        if (adjPosition < dataCount) {
            if (hasHeader()) {
                position -= 1;
            }
            return wrapped.getItemViewType(position);
        }
        else {
            return Integer.MIN_VALUE + 1;
        }
    }

    @Override
    public final int getItemCount() {
        int count = wrapped.getItemCount();
        if (hasHeader()) {
            count += 1;
        }
        if (footerFactory != null && footerVisible) {
            count += 1;
        }

        return count;
    }


    @Override
    public final void setHasStableIds(boolean hasStableIds) {
        // Applied to both adapters so they report the same setting.
        super.setHasStableIds(hasStableIds);
        wrapped.setHasStableIds(hasStableIds);
    }

    @Override
    public final void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // The observer is registered on both adapters, so it also receives the notifications the
        // wrapped adapter sends for its own positions. Unregistering removes it from both, in
        // reverse order.
        super.registerAdapterDataObserver(observer);
        wrapped.registerAdapterDataObserver(observer);
    }

    @Override
    public final void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        wrapped.unregisterAdapterDataObserver(observer);
        super.unregisterAdapterDataObserver(observer);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Holder callbacks reach the wrapped adapter for every holder, header and footer ones
        // included.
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

}
