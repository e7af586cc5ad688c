/*
 * Shows one shop category as a two-column grid of item cells. The parent fragment implements
 * ItemShopInteraction and supplies the data. When its data changes it notifies the
 * DataSetObserver, and onChanged then fetches the list again. A pull-to-refresh is handed to the
 * parent, which is expected to end the spinner. While the fragment is resumed and is the page the
 * user sees, a TimeUpdater tick calls rebind on each visible Rebindable row so that countdowns
 * advance without rebuilding the adapter.
 */
package com.linecorp.linecast.ui.userpage.shop;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7creator.pk.TimeUpdater;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.common.recycler.RecyclerViewRefreshController;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

public class ItemShopListFragment extends P7BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, TimeUpdater.TimeUpdateListener {

    public interface ItemShopInteraction {
        void onRefresh(ItemShopListFragment fragment);    // fragment 의 setRefreshing(boolean) 를 호출하여 refresh 상태를 해제해줘야 함
        /**
         * Returns the items for the given category name; updateData shows the empty view for a
         * null or empty result.
         */
        ArrayList<ItemView> onFetchData(String category);
    }

    @Bind(R.id.swipeLayout) protected SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.recyclerView) protected RecyclerView recyclerView;
    @Bind(R.id.emptyView) protected View emptyView;

    /**
     * Attached only while refreshEnabled is true; updateData detaches it before any new attach,
     * and onDestroyView detaches it for good.
     */
    protected final RecyclerViewRefreshController recyclerViewRefreshController = new RecyclerViewRefreshController();

    private static final String TAG = "ItemShopListFragment";
    private static final String KEY_CATEGORY_NAME = "category_name";
    private String categoryName;
    private ItemShopInteraction interaction;
    /**
     * Read by init when the view is created, so it has to be changed before onCreateView.
     */
    private boolean refreshEnabled = true;

    private ArrayList<ItemView> items = new ArrayList<>();

    private ListingAdapter2 adapter;
    private GridLayoutManager layoutManager;

    private TimeUpdater timeUpdater;

    /**
     * Handed to the parent through getDataSetObserver; onChanged fetches the list again, and
     * onInvalidated only logs.
     */
    private android.database.DataSetObserver dataSetObserver = new android.database.DataSetObserver() {

        @Override
        public void onChanged() {
            Logger.debug(TAG, "onChanged ");

            updateData();
        }

        @Override
        public void onInvalidated() {
            Logger.debug(TAG, "onInvalidated ");

        }
    };

    public DataSetObserver getDataSetObserver() {
        return dataSetObserver;
    }

    /**
     * The category goes into the arguments, and onCreate reads it back from there.
     */
    public static ItemShopListFragment newInstance(String categoryName) {
        ItemShopListFragment fragment = new ItemShopListFragment();

        Bundle args = new Bundle();
        args.putString(KEY_CATEGORY_NAME, categoryName);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the parent does not implement ItemShopInteraction, interaction stays null; updateData
        // then only stops the spinner, and onRefresh only starts it.
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof ItemShopInteraction) {
            interaction = (ItemShopInteraction) fragment;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            categoryName = args.getString(KEY_CATEGORY_NAME, "none");
        } else {
            categoryName = "none";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_item_shop_list, container, false);
        ButterKnife.bind(this, view);

        // init must run before updateData, because updateData hands the fetched list to the
        // adapter that init creates.
        init();
        updateData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The timer runs only while this is the visible page; setUserVisibleHint starts and stops
        // it as the user switches pages.
        if (getUserVisibleHint()) {
            startTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        stopTimer();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // swipeRefreshLayout is null if the view was never bound; the refresh controller is
        // detached only when it is not null.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setOnRefreshListener(null);
            recyclerViewRefreshController.detach();
        }

        ButterKnife.unbind(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        Logger.debug(TAG, String.format("setUserVisibleHint categoryName %s isVisibleToUser %b", categoryName, isVisibleToUser));

        if (isVisibleToUser) {
            startTimer();

            // After a 100 ms delay, a non-empty list scrolls back to the top each time the page
            // becomes visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView != null && recyclerView.getAdapter() != null
                            && recyclerView.getAdapter().getItemCount() > 0) {
                        Logger.debug(TAG,
                                String.format("setUserVisibleHint request scroll to position"));
                        recyclerView.smoothScrollToPosition(0);
                    }
                }
            }, 100);
        } else {
            stopTimer();
        }
    }

    @Override
    public void onUpdateTime(TimeUpdater timeUpdater, long elapsedMs, long averageElapsedMs) {
        updateListItemTime();
    }

    private void init() {
        if (swipeRefreshLayout != null) {
            if (refreshEnabled) {
                recyclerViewRefreshController.attach(swipeRefreshLayout, recyclerView);
            } else {
                swipeRefreshLayout.setEnabled(false);
            }
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        adapter = new ListingAdapter2();

        // Rows normally hold two cells, but getSpanSize gives an ItemShopSpecialItem both spans.
        // For example, a special item at position 0 fills the first row, and positions 1 and 2
        // share the next one.
        layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The bounds check makes positions past the adapter's items use a single span
                // instead of reading out of range.
                if (adapter != null && position < adapter.getItemCount()) {
                    ItemView itemView = adapter.items.get(position);
                    if (itemView != null && itemView instanceof ItemShopSpecialItem) {
                        return 2;
                    }
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until the parent ends it, or until new data arrives through
        // updateData.
        setRefreshing(true);
        if (interaction != null) {
            interaction.onRefresh(this);
        }
    }

    private void updateData() {
        // The spinner is turned off first, so even a fetch with no interaction ends the refresh.
        setRefreshing(false);

        if (interaction == null) {
            return;
        }

        items = interaction.onFetchData(categoryName);
        // A null or empty result is replaced with an empty list, so the adapter never holds null.
        // Pull-to-refresh stays enabled unless it was disabled, so the user can retry from the
        // empty view.
        if (items == null || items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);

            items = new ArrayList<>();
            adapter.setItems(items);

            recyclerViewRefreshController.detach();
            swipeRefreshLayout.setEnabled(refreshEnabled);
        } else {
            // Detaching before attaching keeps the controller from being attached twice over
            // repeated updates.
            recyclerViewRefreshController.detach();
            if (refreshEnabled) {
                recyclerViewRefreshController.attach(swipeRefreshLayout, recyclerView);
            }
            emptyView.setVisibility(View.GONE);
            adapter.setItems(items);
        }
    }

    protected void setRefreshEnabled(boolean enabled) {
        // Throws once a view exists, so a change can never disagree with the choice init already
        // made.
        if (getView() != null) {
            throw new IllegalStateException("Call before onCreateView");
        }
        refreshEnabled = enabled;

        if (swipeRefreshLayout != null) {
            if (!enabled) {
                swipeRefreshLayout.setEnabled(false);
                recyclerViewRefreshController.detach();
            } else {
                recyclerViewRefreshController.attach(swipeRefreshLayout, recyclerView);
            }
        }
    }

    protected void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }

    private void startTimer() {
        // Stopping first means at most one TimeUpdater is running, even when onResume and
        // setUserVisibleHint both start the timer.
        stopTimer();

        timeUpdater = new TimeUpdater();
        timeUpdater.setTimes(0, 0, 0);
        // Ticks reach this fragment through onUpdateTime, which calls updateListItemTime.
        timeUpdater.listener = this;
        timeUpdater.start();
    }

    private void stopTimer() {
        if (timeUpdater != null) {
            timeUpdater.stop();
            timeUpdater = null;
        }
    }

    /**
     * Only the visible range is refreshed; rows that scroll into view later are bound again with
     * current values anyway.
     */
    private void updateListItemTime() {
        if (layoutManager == null || adapter == null || recyclerView == null) {
            return;
        }

        int firstPos = layoutManager.findFirstVisibleItemPosition();
        int lastPos = layoutManager.findLastVisibleItemPosition();

        // Both positions are NO_POSITION when no row is laid out, for example while the list is
        // empty.
        if (firstPos == RecyclerView.NO_POSITION || lastPos == RecyclerView.NO_POSITION) {
            return;
        }

        List<ItemView> items = adapter.items;
        if (items == null) {
            return;
        }

        ItemView itemView;
        for (int i = firstPos; i <= lastPos; i++) {
            itemView = items.get(i);
            // Only Rebindable items get a tick. findViewHolderForAdapterPosition can return null,
            // and ItemShopItem.rebind skips a null holder.
            if (itemView instanceof Rebindable) {
                ((Rebindable) itemView).rebind(recyclerView.findViewHolderForAdapterPosition(i));
            }
        }
    }

}
