/*
 * Keeps a SwipeRefreshLayout's pull-to-refresh enabled only while the watched RecyclerView has
 * items and shows its first item completely at the top. attach stores both views and starts
 * listening for scrolls. detach stops listening and drops both references, after which scroll
 * callbacks return early.
 */
package com.linecorp.linecast.ui.common.recycler;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RecyclerViewRefreshController extends RecyclerView.OnScrollListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    public final void attach(SwipeRefreshLayout swipeRefreshLayout, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(this);
        this.swipeRefreshLayout = swipeRefreshLayout;
        // Lists that are empty or have no adapter start with refresh disabled.
        boolean isEnabled = recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0;
        this.swipeRefreshLayout.setEnabled(isEnabled);
    }

    public final void detach() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(this);
        }
        recyclerView = null;
        swipeRefreshLayout = null;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (swipeRefreshLayout == null) return;

        // Enabled when the stored list is null or not visible. Otherwise it needs a non-empty
        // adapter whose first completely visible item is position 0. The layout manager must be a
        // LinearLayoutManager, or the cast fails.
        boolean isEnabled = this.recyclerView == null ||
            (this.recyclerView.getVisibility() != View.VISIBLE ||
                (this.recyclerView.getAdapter() != null &&
                    this.recyclerView.getAdapter().getItemCount() != 0 &&
                    ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0));
        // Whenever the state is enabled, a running refresh indicator is stopped.
        if (isEnabled && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        swipeRefreshLayout.setEnabled(isEnabled);
    }
}
