/*
 * Keeps a SwipeRefreshLayout enabled only while its RecyclerView shows its first item completely,
 * and stops a running refresh once the list is back at the top. attach registers the listener and
 * sets the starting state from whether the adapter has items. detach removes the listener and
 * drops both references, after which onScrolled does nothing.
 */
package com.linecorp.linecast.ui.common.recycler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class SwipeRefreshScrollListener extends RecyclerView.OnScrollListener {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    public final void attach(SwipeRefreshLayout swipeRefreshLayout, RecyclerView rv) {
        recyclerView = rv;
        recyclerView.addOnScrollListener(this);

        refreshLayout = swipeRefreshLayout;
        // A missing or empty adapter starts with refresh disabled.
        boolean isEnabled = rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0;
        refreshLayout.setEnabled(isEnabled);
    }

    public final void detach() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(this);
        }
        recyclerView = null;
        refreshLayout = null;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (refreshLayout == null) {
            return;
        }
        boolean isScrolledTop = true;

        if (this.recyclerView != null) {
            // A missing or empty adapter counts as not at the top. The layout manager must be a
            // LinearLayoutManager, or the cast fails.
            if (this.recyclerView.getAdapter() == null
                || this.recyclerView.getAdapter().getItemCount() == 0
                || ((LinearLayoutManager) this.recyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition() != 0) {
                isScrolledTop = false;
            }
        }

        if (isScrolledTop && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        refreshLayout.setEnabled(isScrolledTop);
    }
}
