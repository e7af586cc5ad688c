/*
 * Shows one category's page as a two-column grid. loadFirst asks CategoryService for the
 * category's main data, and CategoryFetchSubscriber turns the response into item views through
 * createList. Item clicks come back as event-bus events that open a stream or a streamer page.
 * Streams take one column each, while streamer rows span both. Autoplay follows the fragment's
 * lifecycle and pager visibility, using the player of a parent CategoryFragment found under
 * R.id.fragment_container.
 */
package com.linecorp.linecast.category;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.Category;
import com.linecorp.linecast.apiclient.p7model.CategoryView;
import com.linecorp.linecast.apiclient.p7model.P7MainResponse;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiservice.CategoryService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.AutoPlayScrollListener;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.itemview.HomeStreamItem;
import com.linecorp.linecast.ui.common.listing.itemview.HomeVodStreamItem;
import com.linecorp.linecast.ui.common.listing.itemview.HorizontalRecyclerItem;
import com.linecorp.linecast.ui.common.listing.itemview.SearchStreamerItem;
import com.linecorp.linecast.ui.p7player.bookmark.BookmarkUpdate;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CategoryListFragment extends ItemLoadFragment {
    private static final String TAG = "CategoryListFragment";
    /**
     * Set to true by createList when any streamer or stream container carries data, even if all of
     * it is blocked. The fetch subscriber reads it to tell a deleted category from an empty one,
     * and nothing shown here sets it back to false.
     */
    Boolean categoryExist = false;

    private static final String CATEGORY = "CATEGORY";

    private Category category;
    private EventBus uiEventBus;
    /**
     * Built on the thread that constructs the fragment; the fetch subscriber posts the autoplay
     * task to it.
     */
    Handler mHandler = new Handler();
    AutoPlayScrollListener autoPlayController = new AutoPlayScrollListener();

    // Spaces the two stream columns apart based on span index and layout direction.
    final class GridItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            int px5 = DisplayUtil.dpToPx(5.0F);
            // Only half-width stream cells get an offset; full-width rows get none.
            ItemView item = adapter.items.get(itemPosition);
            if (item instanceof HomeStreamItem || item instanceof HomeVodStreamItem) {
                int spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
                // In right-to-left layouts span 0 is the right-hand column, so the sides flip:
                // span 0 gets 5dp on its right and span 1 on its left.
                if (DisplayUtil.isRtl(getContext())) {
                    if (spanIndex == 0) {
                        outRect.right = px5;
                        return;
                    } else {
                        outRect.left = px5;
                        return;
                    }
                }
                // In left-to-right layouts span 0 gets 5dp on its left and span 1 on its right, so
                // the padding always lands on each cell's outer edge.
                if (spanIndex != 0) {
                    outRect.right = px5;
                } else {
                    outRect.left = px5;
                }
            }
        }
    }

    /**
     * Puts the category in the arguments bundle so that onCreate can read it back, including when
     * the system re-creates the fragment.
     */
    public static CategoryListFragment newInstance(@NonNull Category category) {
        CategoryListFragment f = new CategoryListFragment();
        Bundle args = new Bundle();
        args.putSerializable(CATEGORY, category);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, category stays null and loadFirst then fetches with an empty id.
            category = (Category) args.getSerializable(CATEGORY);
        }

        this.uiEventBus = new EventBus();
        this.uiEventBus.register(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // uiEventBus is nulled here, so any item views built after this point would get a null
        // bus.
        uiEventBus.unregister(this);
        uiEventBus = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_category_list_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView.addItemDecoration(new GridItemDecoration());
        // A request goes out only when the adapter holds no items; existing items are kept without
        // refetching.
        if (adapter.getItemCount() == 0) {
            loadFirst();
        }
        // Autoplay is attached only when the fragment in R.id.fragment_container is a
        // CategoryFragment, because that fragment's player is used; otherwise the controller stays
        // unattached.
        Fragment parentFragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (parentFragment != null && parentFragment instanceof CategoryFragment) {
            autoPlayController.attach(recyclerView, (((CategoryFragment) parentFragment).getAutoPlayVideoPlayer()), false);
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pager visibility drives playback: becoming visible starts autoplay on the current
        // layout, and becoming hidden stops it.
        if (isVisibleToUser) {
            autoPlayController.playOnLayout();
        } else {
            autoPlayController.stopPlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume, playback starts only if this page is the one the user sees; a resumed page
        // that is off-screen stays silent.
        if (getUserVisibleHint()) {
            autoPlayController.playOnLayout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops on every pause, whether or not the page was visible.
        autoPlayController.stopPlayback();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the attach in onCreateView; detaching runs once the view is gone.
        autoPlayController.detach();
    }

    @Override
    public LinearLayoutManager createLayoutManager() {
        // Uses two spans: stream items take one and everything else takes two. For example, the
        // items [streamer row, live, archive, live] lay out as a full-width row, then a row of two
        // streams, then a single stream in the first column.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                ItemView item = adapter.items.get(position);
                if (item instanceof HomeVodStreamItem || item instanceof HomeStreamItem) {
                    return 1;
                }
                return 2;
            }
        });
        return layoutManager;
    }

    @Override
    public int getZeroTextResourceId() {
        return R.string.linelivede_categorytab_desc_categoryempty;
    }

    @Subscribe
    public void onCategoryStreamerItemEvent(SearchStreamerItem.StreamerClickEvent event) {
        Logger.debug(TAG, "onCategoryStreamerItemEvent:" + event);
        // A streamer who is on air opens straight into the live stream; any other streamer opens
        // the streamer page by id. Either way the tap is logged with the streamer id.
        if (event.streamer.isOnAir()) {
            PageNavigator.playOnAirUser(getActivity(), event.streamer, "CategoryPage");
        } else {
            PageNavigator.openStreamerPage(getActivity(), event.streamer.getId());
        }
        LineCastApp.getEventTracker().logActionWithTarget("Category page", "Category streamer", event.streamer.getId());
    }

    @Subscribe
    public void onCategoryStreamItemEvent(HomeStreamItem.StreamClickEvent event) {
        Logger.debug(TAG, "onCategoryStreamItemEvent:" + event);
        // Only CLICK starts playback; other click types are ignored here. The call passes every
        // stream item on the page along with the tapped stream.
        if (event.type == HomeStreamItem.StreamClickEvent.ClickType.CLICK) {
            PageNavigator.playStream(getActivity(), getStreams(), event.stream, "CategoryPage");
            LineCastApp.getEventTracker().logAction("Category page", "Category LIVE stream");
        }
    }

    @Subscribe
    public void onCategoryStreamItemEvent(HomeVodStreamItem.ClickEvent event) {
        Logger.debug(TAG, "onCategoryStreamItemEvent:" + event);
        // Same flow as the live handler, but for archived items and their Click type.
        if (event.type == HomeVodStreamItem.ClickEvent.EventType.Click) {
            PageNavigator.playStream(getActivity(), getStreams(), event.stream, "CategoryPage");
            LineCastApp.getEventTracker().logAction("Category page", "Category archived stream");
        }
    }

    /**
     * Collects streams from live and archived items in adapter order and skips streamer rows and
     * other items, so a page with no stream items gives an empty list.
     */
    private final ArrayList<P7Stream> getStreams() {
        ArrayList<P7Stream> streams = new ArrayList<>();
        for (ItemView item : adapter.items) {
            if (item instanceof HomeVodStreamItem) {
                streams.add(((HomeVodStreamItem) item).stream);
            } else if (item instanceof HomeStreamItem) {
                streams.add(((HomeStreamItem) item).stream);
            }
        }
        return streams;
    }

    @Subscribe
    public void onBookmarkUpdateEvent(BookmarkUpdate data) {
        // Bookmark changes are handed, together with the adapter, to BookmarkUpdate.updateStream.
        BookmarkUpdate.updateStream(adapter, data);
    }

    @Override
    public void loadFirst() {
        // Calls made while a fetch is in flight are dropped; CategoryFetchSubscriber clears
        // isLoading on both result and error.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // A first load shows the full-screen progress view. A reload over existing items uses the
        // swipe-refresh spinner instead, turning it on only if it is not already refreshing.
        if (adapter.getItemCount() == 0) {
            loadingViewChanger.hideError();
            loadingViewChanger.showProgress();
        } else if (swipeRefreshLayout != null) {
            if (!swipeRefreshLayout.isRefreshing()) {
                setRefreshing(true);
            }
        }
        // With no category or no id, the request is sent with an empty id string.
        String categoryId = "";
        if (category != null && category.getId() != null) {
            categoryId = category.getId().toString();
        }
        // The subscriber keeps a reference to this fragment and updates its adapter and loading
        // views when the fetch returns.
        CategoryService.fetchMain(categoryId, new CategoryFetchSubscriber(this, getActivity()));
    }

    /**
     * Turns the response containers into item views in response order; null input gives an empty
     * list, and container types other than the three handled below are skipped.
     */
    final ArrayList<ItemView> createList(List<? extends P7MainResponse.HomeItemContainer> containerList) {
        ArrayList<ItemView> itemViews = new ArrayList<>();
        if (containerList == null) {
            return itemViews;
        }

        for (P7MainResponse.HomeItemContainer container : containerList) {
            if (container instanceof P7MainResponse.StreamersHomeContainer) {
                P7MainResponse.StreamersHomeContainer streamersContainer = (P7MainResponse.StreamersHomeContainer) container;
                ArrayList<ItemView> streamerList = new ArrayList<>();
                List<StreamerView> list = streamersContainer.getData();
                // categoryExist is set before block filtering, so a row whose streamers are all
                // blocked still counts as data even though no row is added.
                if (list != null && !list.isEmpty()) {
                    categoryExist = true;
                }
                if (list == null) {
                    continue;
                }
                for (StreamerView streamerView : list) {
                    // Blocked streamers are dropped one by one; for example, three streamers with
                    // one blocked give a row of two.
                    if (ViewerBlockListManager.getInstance().isBlocked(streamerView.getId())) {
                        Logger.debug(TAG, "blocked StreamerView:" + streamerView.getId());
                        continue;
                    }
                    streamerList.add(new SearchStreamerItem(streamerView, recyclerApngManager, uiEventBus));
                }
                // A row left empty after filtering is not added.
                if (!streamerList.isEmpty()) {
                    itemViews.add(new HorizontalRecyclerItem(streamerList, (String) null));
                }
            } else if (container instanceof P7MainResponse.StreamHomeContainer) {
                StreamView streamView = ((P7MainResponse.StreamHomeContainer) container).getData();
                if (streamView != null) {
                    categoryExist = true;
                } else {
                    continue;
                }
                // A blocked stream is logged and dropped, but categoryExist stays true from the
                // step above.
                if (ViewerBlockListManager.getInstance().isBlocked(streamView.getStreamer().getId())) {
                    Logger.debug(TAG, "blocked StreamView:" + streamView.getStreamer().getId());
                } else {
                    // On-air streams become live cells and all others become archived cells; both
                    // kinds take one grid span.
                    if (streamView.isOnAir()) {
                        itemViews.add(new HomeStreamItem(streamView, -1, recyclerApngManager, uiEventBus));
                    } else {
                        itemViews.add(new HomeVodStreamItem(streamView, recyclerApngManager, uiEventBus));
                    }
                }
            } else if (container instanceof P7MainResponse.CategoryContainer) {
                // Category containers add no items. Their entries become Category objects passed
                // to the parent CategoryFragment's updateCategoryTabs, when that parent is found.
                P7MainResponse.CategoryContainer categoryContainer = (P7MainResponse.CategoryContainer) container;
                if (categoryContainer != null && categoryContainer.getData() != null) {
                    List<CategoryView> categoryViews = categoryContainer.getData();
                    List<Category> categories = new ArrayList();
                    for(CategoryView categoryView: categoryViews)
                        categories.add(new Category(categoryView.getDefaultName(), new Long(categoryView.getId()), categoryView.getName()));
                    Fragment parentFragment = getFragmentManager().findFragmentById(R.id.fragment_container);
                    if (parentFragment != null && parentFragment instanceof CategoryFragment) {
                        ((CategoryFragment) parentFragment).updateCategoryTabs(categories);
                    }

                }
            }
        }

        return itemViews;
    }
}
