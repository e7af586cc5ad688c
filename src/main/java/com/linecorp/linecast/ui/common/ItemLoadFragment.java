/*
 * Base fragment for a paged item list with optional pull-to-refresh. onCreateView inflates the
 * subclass layout, binds views, sets the layout manager and footerAdapter, and hooks up
 * ListLoadingViewChanger with the zero-state resources. When a swipelayout exists, it also
 * attaches the refresh controller. Pull-to-refresh and the reload button both run loadFirst
 * through onRefresh, while scrolling near the end runs loadNext under the hasNext and isLoading
 * flags. onDestroyView undoes this wiring.
 */
package com.linecorp.linecast.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.ScrollToTopable;
import com.linecorp.linecast.ui.common.recycler.AdapterWrapper;
import com.linecorp.linecast.ui.common.recycler.RecyclerViewRefreshController;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

public abstract class ItemLoadFragment extends P7BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, ScrollToTopable, ErrorView.ReloadListener {

    /**
     * Kept across recreation under ARG_LAST_REFRESH_TIME; this class only saves and restores it.
     */
    public long lastRefreshTime = 0L;
    /**
     * Never changed here; the loader must keep these current, since they gate every loadNext call.
     */
    public boolean hasNext = false;
    public boolean isLoading = false;

    public RecyclerItemViewApngManager recyclerApngManager;
    protected LinearLayoutManager layoutManager;
    public ListingAdapter2 adapter;
    public ListLoadingViewChanger loadingViewChanger;

    protected static final int THREAT_SHOT = 5;

    protected static final String ARG_LAST_REFRESH_TIME = "arg_last_refresh_tim";

    protected AdapterWrapper footerAdapter;

    @Bind(R.id.recycler_view)
    protected RecyclerView recyclerView;

    @Bind(R.id.wholeview)
    @Nullable
    protected View wholeView;

    @Bind(R.id.swipelayout)
    @Nullable
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Attached in onCreateView or setRefreshEnabled, and detached in onDestroyView or when refresh
     * is disabled.
     */
    protected final RecyclerViewRefreshController recyclerViewRefreshController = new RecyclerViewRefreshController();


    protected void loadFirst() {
    }

    protected void loadNext() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null guard lets adapters made once survive view recreation.
        if (adapter == null) {
            adapter = new ListingAdapter2();
            footerAdapter = new AdapterWrapper(adapter);
        }
        // Made anew on every onCreate, tied to this fragment's lifecycle, and dropped in
        // onDestroy.
        recyclerApngManager = new RecyclerItemViewApngManager(getLifecycle());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        ButterKnife.bind(this, view);

        // createLayoutManager is the override point, and its result is the manager the scroll
        // listener queries below.
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(footerAdapter);

        loadingViewChanger = new ListLoadingViewChanger(
                getZeroImageResourceId(), getZeroTextResourceId());
        loadingViewChanger.attach(view, recyclerView, footerAdapter, this);

        if (swipeRefreshLayout != null) {
            recyclerViewRefreshController.attach(swipeRefreshLayout, recyclerView);
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        // Without the key, the field keeps its current value, which is 0 on a fresh instance.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_LAST_REFRESH_TIME)) {
            lastRefreshTime = savedInstanceState.getLong(ARG_LAST_REFRESH_TIME);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView view, int dx, int dy) {
                if (!hasNext || isLoading) {
                    return;
                }
                int itemCount = layoutManager.getItemCount();
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                // 마지막에서 5번째 날때 불러와야 하는데, 아이템이 마지막에서 5개보다 적어서
                // itemCount - THREAT_SHOT 이 lastVisible 보다 작거나 같으면서 마지막이면 바로 불러옴.
                if (itemCount - THREAT_SHOT == lastVisible || itemCount == lastVisible + 1) {
                    loadNext();
                }
            }
        });

        return view;
    }

    protected LinearLayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached and refresh callbacks are removed before unbinding, so nothing
        // calls back into fields that unbind sets to null.
        recyclerView.setAdapter(null);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setOnRefreshListener(null);
            recyclerViewRefreshController.detach();
        }
        // loadingViewChanger is rebuilt in every onCreateView, so it is released with each view.
        loadingViewChanger.release();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        recyclerApngManager = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(ARG_LAST_REFRESH_TIME, lastRefreshTime);
    }

    @Override
    public void onRefresh() {
        // Both swipe-to-refresh and the error view's reload button end here and call loadFirst.
        loadFirst();
    }

    @Override
    public void onClickReloadButton() {
        onRefresh();
    }

    @Override
    public void scrollToTop() {
        // Jumps to position 0 without animation.
        recyclerView.scrollToPosition(0);
    }

    /**
     * Must be called while the fragment has no view, or it throws IllegalStateException; it acts
     * only when swipeRefreshLayout is already bound.
     */
    protected void setRefreshEnabled(boolean isEnabled) {
        if (getView() != null) {
            throw new IllegalStateException("Call before onCreateView");
        }
        if (swipeRefreshLayout != null) {
            if (isEnabled) {
                recyclerViewRefreshController.attach(swipeRefreshLayout, recyclerView);
            } else {
                // Disabling turns off the swipe gesture and detaches the controller.
                swipeRefreshLayout.setEnabled(false);
                recyclerViewRefreshController.detach();
            }
        }
    }

    public void setRefreshing(boolean refreshing) {
        // Does nothing for layouts without a swipelayout.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    protected abstract int getLayoutId();

    /**
     * 0 is passed to ListLoadingViewChanger unless a subclass overrides these two getters.
     */
    protected int getZeroImageResourceId() {
        return 0;
    }

    protected int getZeroTextResourceId() {
        return 0;
    }
}
