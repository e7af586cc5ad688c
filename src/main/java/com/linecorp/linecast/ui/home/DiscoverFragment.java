/*
 * Shows the home discover list as a two-column grid built from the main-contents API response:
 * banners, a horizontal streamers row, live, contract and VOD stream cards, and categories. On
 * first view the cached response is shown at once. loadFirst then fetches fresh data, rebuilds the
 * items through createList and writes the response back to the cache. refreshIfNecessary repeats
 * the load when five minutes have passed, a login cleared lastRefreshTime, or the viewer block
 * list changed after the last load. Streams of blocked streamers are dropped, and resortList moves
 * the streamers row to make up for blocked live streams above it. Item taps arrive through
 * @Subscribe methods that open players, pages or links, while auto-play follows resume, pause and
 * app bar visibility.
 */
package com.linecorp.linecast.ui.home;

import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7HomeApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.Banner;
import com.linecorp.linecast.apiclient.p7model.CategoryView;
import com.linecorp.linecast.apiclient.p7model.P7MainResponse;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiservice.ApiCache;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.events.LoginEvent;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.ui.NotificationBadgeManager;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.UriRouter;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.IabUrlHandler;
import com.linecorp.linecast.ui.common.recycler.AdapterWrapper;
import com.linecorp.linecast.ui.common.listing.AutoPlayScrollListener;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.listing.itemview.HomeBannersItem;
import com.linecorp.linecast.ui.common.listing.itemview.HomeCategoryItem;
import com.linecorp.linecast.ui.common.listing.itemview.HomeContractStreamItem;
import com.linecorp.linecast.ui.common.listing.itemview.HomeStreamItem;
import com.linecorp.linecast.ui.common.listing.itemview.HomeStreamerItem;
import com.linecorp.linecast.ui.common.listing.itemview.HomeVodStreamItem;
import com.linecorp.linecast.ui.common.listing.itemview.HorizontalRecyclerItem;
import com.linecorp.linecast.ui.p7player.bookmark.BookmarkUpdate;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.util.IntentUtils;
import com.linecorp.linecast.util.IntentUtils2;
import com.linecorp.linecast.widget.LanBannerView;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;

import jp.quatenex.common.android.notice.NoticeBannerStore;
import jp.quatenex.common.android.notice.notification.model.Notification2;

import kotlinx.coroutines.JobKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * AppBarStateListener lets the enclosing screen stop or restart auto-play and refresh checks as
 * the app bar hides or shows.
 */
public class DiscoverFragment extends ItemLoadFragment implements AppBarStateListener {
    private static final String TAG = "DiscoverFragment";

    /**
     * 300000 ms; refreshIfNecessary reloads when the last successful load is older than this.
     */
    private static final long REFRESH_INTERVAL = 1000 * 60 * 5; // 5 minutes
    private EventBus uiEventBus;

    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    @Bind(R.id.lan_event_banner) LanBannerView lanBannerView;

    /**
     * Created with the fragment, but bound to the recycler only in onCreateView and unbound in
     * onDestroyView; lifecycle, app bar and load callbacks start and stop it.
     */
    private AutoPlayScrollListener autoPlayController = new AutoPlayScrollListener();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The adapters are made before super.onCreate, and only when absent, so an instance that
        // already has an adapter keeps its items; footerAdapter wraps the same ListingAdapter2.
        if (adapter == null) {
            ListingAdapter2 commonAdapter = new ListingAdapter2();
            adapter = commonAdapter;
            footerAdapter = new AdapterWrapper(commonAdapter);
        }
        super.onCreate(savedInstanceState);
        uiEventBus = new EventBus();
        uiEventBus.register(this);
        // subscribe app event bus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Both buses are unregistered before super.onDestroy, matching the two registrations in
        // onCreate.
        uiEventBus.unregister(this);
        uiEventBus = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The decoration reads adapter.items at layout time, so it always follows whatever list is
        // currently set.
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        ButterKnife.bind(this, view);
        // Auto-play is attached only when nested in HomeFragment, which supplies the player for
        // this page.
        if (getParentFragment() instanceof HomeFragment) {
            autoPlayController.attach(recyclerView, ((HomeFragment) getParentFragment()).getAutoPlayVideoPlayerDiscover(), false);
        }

        // An empty adapter means the list was never filled. The cached response fills it at once,
        // then loadFirst fetches fresh data. Because the cache made the list non-empty, loadFirst
        // shows the swipe spinner rather than full-screen progress.
        if (adapter.getItemCount() == 0) {
            loadCache();
            loadFirst();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume checks for stale data; playback restarts only if this page is the one the
        // user sees.
        refreshIfNecessary();
        if (getUserVisibleHint()) {
            autoPlayController.playOnLayout();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh also refreshes the notification badges before the base refresh runs.
        NotificationBadgeManager.getInstance().refresh();
        super.onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        autoPlayController.stopPlayback();
    }

    @Override
    public void onDestroyView() {
        autoPlayController.detach();
        super.onDestroyView();
    }

    @Override
    public void onStateChanged(AppBarState state) {
        // A hidden app bar stops playback. Any other state rechecks staleness, resumes auto-play
        // and starts a new banner task, because an AsyncTask instance can run only once.
        if (state == AppBarStateListener.AppBarState.HIDDEN) {
            autoPlayController.stopPlayback();
        } else {
            refreshIfNecessary();
            autoPlayController.playOnLayout();
            new LanBannerNoticeTask().execute();
        }
    }

    @Override
    public LinearLayoutManager createLayoutManager() {
        // Two spans: live and VOD stream cards take one column each, and every other item spans
        // both. position indexes adapter.items directly, so that list must match the adapter
        // positions.
        GridLayoutManager lm = new GridLayoutManager(getContext(), 2);
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                ItemView item = adapter.items.get(position);
                return (item instanceof HomeStreamItem || item instanceof HomeVodStreamItem) ? 1 : 2;
            }
        });

        return lm;
    }

    private void refreshIfNecessary() {
        // Zero means no load has finished yet, or a login arrived while hidden. In that case this
        // loads now; a load already running drops the call.
        if (lastRefreshTime == 0L) {
            loadFirst();
            return;
        }

        // Example: after a load at time t, a check at t + 300001 ms reloads, while a check at t +
        // 300000 ms does not, because the comparison is strict.
        if (System.currentTimeMillis() - lastRefreshTime > REFRESH_INTERVAL) {
            Logger.debug(TAG, "refreshIfNecessary: diff > REFRESH_INTERVAL");
            loadFirst();
            return;
        }

        // A block list changed after the last load may still show a blocked streamer; reloading
        // runs createList again against the new list.
        if (lastRefreshTime < ViewerBlockListManager.getInstance().lastUpdateTime) {
            Logger.debug(TAG, "refreshIfNecessary: lastRefreshTime < ViewerBlockListManager.getInstance().getLastUpdatedTime()");
            loadFirst();
            return;
        }
    }

    /**
     * Reads the last saved main-contents response; null means nothing is cached and the list is
     * left as is. Any read or parse exception is logged and swallowed, so the network load in
     * onCreateView still goes ahead.
     */
    private void loadCache() {
        try {
            // The key is the API class plus the method name, the same key that saveCache writes.
            P7MainResponse response = (P7MainResponse) ApiCache.load2(P7HomeApi.class, "getMainContents", P7MainResponse.class);
            if (response == null) {
                return;
            }
            List<P7MainResponse.HomeItemContainer> containers = response.getResult();
            ArrayList<ItemView> items = createList(containers);
            adapter.setItems(items);
            // recyclerApngManager gets ON_START after the items are set, the same order onResult
            // uses.
            recyclerApngManager.onStateChanged(DiscoverFragment.this, Lifecycle.Event.ON_START);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * A failed save is only logged; the list on screen is not affected.
     */
    private void saveCache(P7MainResponse response) {
        try {
            ApiCache.save2(P7HomeApi.class, "getMainContents", response);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Walks the containers in server order, turning each known container into at most one item and
     * skipping unknown ones; null input yields an empty list. Numbering uses 1-based counters:
     * live and contract cards share onAirStreamCount, so their numbers continue across both kinds,
     * while VOD cards count separately.
     */
    private ArrayList<ItemView> createList(@Nullable List<? extends P7MainResponse.HomeItemContainer> containers) {
        ArrayList<ItemView> newItems = new ArrayList<>();
        if (containers != null) {
            // blocked on-air streams counted up to the streamers row
            int blockedCountAboveStreamers = 0;
            // Counts every blocked on-air stream seen so far; only the value reached when the
            // streamers row is added is passed on, so blocked streams below the row are not
            // counted.
            int onAirStreamBlockedCount = 0;
            int onAirStreamCount = 0;
            int onVodStreamCount = 0;
            for (P7MainResponse.HomeItemContainer container: containers) {

                if (container instanceof P7MainResponse.BannersHomeContainer) {
                    List<Banner> banners = (((P7MainResponse.BannersHomeContainer) container).getData());
                    if (banners != null && !banners.isEmpty()) {
                        newItems.add(new HomeBannersItem(banners, uiEventBus));
                    }
                } else if (container instanceof P7MainResponse.StreamersHomeContainer) {
                    P7MainResponse.StreamersHomeContainer streamerHomeObj = (P7MainResponse.StreamersHomeContainer)container;

                    ArrayList<ItemView> subItems = new ArrayList<>();
                    int streamerCount = 0;
                    for (StreamerView streamer : streamerHomeObj.getData()) {
                        // The pre-increment gives 1-based ranks: the first streamer is 1, the
                        // second 2.
                        subItems.add(new HomeStreamerItem(streamer, ++streamerCount, recyclerApngManager, uiEventBus));
                    }

                    if (!subItems.isEmpty()) {
                        // The row logs a swipe each time its horizontal scroll settles to idle.
                        newItems.add(new HorizontalRecyclerItem(subItems, new RecyclerView.OnScrollListener() {
                            @Override
                            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                    LineCastApp.getEventTracker().logAction("Home", "TrendingStreamers_Swipe");
                                }
                            }
                        }));
                        // Example: containers [blocked live A, blocked live B, streamers, ...]
                        // leave 2 here.
                        blockedCountAboveStreamers = onAirStreamBlockedCount;
                    }
                } else if (container instanceof P7MainResponse.StreamHomeContainer) {
                    StreamView streamViewObj = ((P7MainResponse.StreamHomeContainer) container).getData();

                    // Blocking is by streamer id. A blocked live stream is dropped and counted; a
                    // blocked VOD stream is dropped without counting, so only gaps among live
                    // cards affect resortList.
                    if (ViewerBlockListManager.getInstance().isBlocked(streamViewObj.getStreamer().getId())) {
                        Logger.debug(TAG, "blocked StreamView:" + streamViewObj.getStreamer().getId());
                        if(streamViewObj.isOnAir()) {
                            onAirStreamBlockedCount++;
                        }
                    }else if (streamViewObj.isOnAir()){
                        newItems.add(new HomeStreamItem(streamViewObj, ++onAirStreamCount, recyclerApngManager, uiEventBus));
                    }else {
                        newItems.add(new HomeVodStreamItem(streamViewObj, ++onVodStreamCount, recyclerApngManager, uiEventBus));
                    }
                }else if (container instanceof P7MainResponse.ContractStreamHomeContainer) {
                    StreamView streamViewObj = ((P7MainResponse.ContractStreamHomeContainer) container).getData();

                    // Blocked contract streams are dropped and not counted, even though contract
                    // cards share the live numbering.
                    if (ViewerBlockListManager.getInstance().isBlocked(streamViewObj.getStreamer().getId())) {
                        Logger.debug(TAG, "blocked StreamView:" + streamViewObj.getStreamer().getId());
                    }else {
                        newItems.add(new HomeContractStreamItem(streamViewObj, ++onAirStreamCount, recyclerApngManager, uiEventBus));
                    }
                } else if (container instanceof P7MainResponse.CategoryContainer) {
                    newItems.add(new HomeCategoryItem((P7MainResponse.CategoryContainer) container,
                            getString(R.string.home_category), uiEventBus));
                }
            }
            // With no streamers row the count stays 0, and resortList returns without changing the
            // list.
            resortList(newItems, blockedCountAboveStreamers);
        }

        return newItems;
    }

    /**
     * Shifts the streamers row (the HorizontalRecyclerItem) to make up for blocked live streams.
     * It counts HomeStreamItem entries above and below the row, stopping once the count below
     * reaches the blocked count. If enough live items lie below, the row moves down past that many
     * items; otherwise it moves up by the number of live items above it.
     */
    public static void resortList(ArrayList<ItemView> items, int onAirStreamBlockedCount){
        if(items == null || items.isEmpty()){
            Logger.warn(TAG, "resortList items == null || items.isEmpty()");
            return;
        }

        Logger.debug(TAG, "resortList blockedCount "+onAirStreamBlockedCount);

        if(onAirStreamBlockedCount ==0){
            Logger.debug(TAG, "resortList don`t resort!! ");
            return;
        }

        // Example with a blocked count of 2: [banner, S1, S2, row, S3, S4, S5] gives hrIndex 3 and
        // 2 live items below, so the row moves down twice to index 5: [banner, S1, S2, S3, S4,
        // row, S5].
        int hrIndex = -1;
        int liveStreamCountAboveHr = 0;
        int liveStreamCountBelowHr = 0;
        for(int i=0; i < items.size(); i++){
            ItemView item = items.get(i);
            if(item instanceof HomeStreamItem){
                if(hrIndex == -1){
                    liveStreamCountAboveHr++;
                }else {
                    liveStreamCountBelowHr++;
                }
            }else if(item instanceof HorizontalRecyclerItem) {
                hrIndex = i;
            }

            if(liveStreamCountBelowHr >= onAirStreamBlockedCount){
                break;
            }
        }

        // Without a streamers row there is nothing to move.
        if(hrIndex == -1){
            return;
        }

        if(liveStreamCountBelowHr >= onAirStreamBlockedCount){
            moveItemDown(items, hrIndex, onAirStreamBlockedCount);
        }else {
            // Example with a blocked count of 2: [S1, row, S2] finds only 1 live item below, so
            // the row moves up by the 1 above, giving [row, S1, S2].
            moveItemUp(items, hrIndex, liveStreamCountAboveHr);
        }
    }

    /**
     * Moves the item at positionToSwap down by numberOfTimes places through adjacent swaps, and
     * each item it passes shifts up by one. The target index, positionToSwap + numberOfTimes, must
     * be below the list size, or nothing moves; a count of 0 leaves the list unchanged.
     */
    public static final void moveItemDown(List<?> list, int positionToSwap, int numberOfTimes) {
        if(list == null || positionToSwap >= list.size() || (positionToSwap + numberOfTimes) >= list.size()){
            Logger.warn(TAG, "moveItemDown list == null || startIndex >= list.size() || startIndex + count >= list.size()!!");
            return;
        }

        for(int i=0; i < numberOfTimes; i++){
            Collections.swap(list, positionToSwap+i, positionToSwap+i+1);
        }
    }

    /**
     * Mirror of moveItemDown: the item moves up numberOfTimes places, and the target index,
     * positionToSwap - numberOfTimes, must be at least 0.
     */
    public static final void moveItemUp(List<?> list, int positionToSwap, int numberOfTimes) {
        if(list == null || positionToSwap < 0 || (positionToSwap - numberOfTimes) < 0){
            Logger.warn(TAG, "moveItemUp list == null || startIndex < 0 || startIndex - count < 0!!");
            return;
        }

        for(int i=0; i < numberOfTimes; i++){
            Collections.swap(list, positionToSwap-i, positionToSwap-i-1);
        }
    }

    @Override
    public void loadFirst() {
        // Only one request runs at a time. A call made while loading is dropped, so refresh checks
        // that fire during a load start no second request.
        if (isLoading) {
            return;
        }

        isLoading = true;
        hasNext = false;

        // An empty list shows full-screen progress; a filled one keeps its content and shows the
        // swipe spinner instead.
        if (adapter.getItemCount() == 0) {
            loadingViewChanger.hideError();
            loadingViewChanger.showProgress();
        } else {
            if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                setRefreshing(true);
            }
        }

        // Playback stops for the length of the load because the items are about to be replaced;
        // onResult restarts it when the page is visible.
        autoPlayController.stopPlayback();

        LifecycleObservedApiSubscriber<P7MainResponse> subscriber = new LifecycleObservedApiSubscriber<P7MainResponse>(getActivity()) {
            @Override
            public final void onResult(P7MainResponse response) {
                resetLoadingState();

                List<P7MainResponse.HomeItemContainer> containers = response.getResult();
                ArrayList<ItemView> newItems = createList(containers);

                // All child jobs of the recyclerApngManager scope are cancelled before the items
                // are swapped; the ON_START notice after setItems then applies to the new list.
                JobKt.cancelChildren(recyclerApngManager.getScope(), (CancellationException) null);
                adapter.setItems(newItems);
                recyclerApngManager.onStateChanged(DiscoverFragment.this, Lifecycle.Event.ON_START);

                hasNext = false;

                // An empty result, for example when every stream is blocked, shows the
                // no-broadcast error with a reload button.
                if (adapter.getItemCount() == 0) {
                    loadingViewChanger.showError(R.drawable.img_live_zero_cast, R.string.channel_cast_no_broadcast, R.string.common_reload);
                } else {
                    loadingViewChanger.showContent();
                    if (getUserVisibleHint()) {
                        autoPlayController.playOnLayout();
                    }
                }

                // Only a successful response is cached and stamps lastRefreshTime. A failed load
                // leaves the time unchanged, so a failed first load (time still 0) is retried at
                // the next refresh check.
                saveCache(response);

                lastRefreshTime = System.currentTimeMillis();
            }

            private void resetLoadingState() {
                isLoading = false;
                setRefreshing(false);
            }

            @Override
            public final void handleUnhandledError(final Throwable t) {
                resetLoadingState();

                loadingViewChanger.showError(ErrorMapper.iconForError(t),
                                     ErrorMapper.messageForError(t),
                                     R.string.common_reload);
            }
        };

        AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7HomeApi.class).getMainContents(), subscriber, false);
    }

    /**
     * Adds 5 dp margins at the outer screen edges. Contract cards get both sides; one-column
     * stream cards get only their outer side, with no margin on the inner side. Span index 0 is
     * the left column in left-to-right layouts and the right column in RTL.
     */
    final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A view without an adapter position gets no offsets.
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Converted on each call, so the margin follows the current display density.
            int margin = DisplayUtil.dpToPx(5.0F);

            ItemView item = adapter.items.get(position);

            if (item instanceof HomeContractStreamItem) {
                outRect.left = margin;
                outRect.right = margin;
            } else if (item instanceof HomeVodStreamItem || item instanceof HomeStreamItem) {
                GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                int spanIndex = lp.getSpanIndex();
                if (DisplayUtil.isRtl(getContext())) {
                    if (spanIndex == 0) {
                        outRect.right = margin;
                    } else {
                        outRect.left = margin;
                    }
                } else {
                    if (spanIndex == 0) {
                        outRect.left = margin;
                    } else {
                        outRect.right = margin;
                    }
                }
            }
        }
    }

    private final static String LAN_BANNER_VIEW_ID = "HomeView";
    /**
     * Runs on the main thread from LanBannerNoticeTask, which can finish after the fragment has
     * become inactive or the view has been unbound, so both are checked first. Only the first
     * notice is shown; a null or empty list, or a null first entry, clears the banner.
     */
    private void setupLanEventBanner(List<Notification2> noticeList) {
        if (!FragmentUtils.isActive(this)) {
            return;
        }

        if (lanBannerView == null) {
            return;
        }

        if (noticeList == null || noticeList.isEmpty()) {
            lanBannerView.setNotificationData(null);
            return;
        }

        Notification2 noticeData = noticeList.get(0);
        if (noticeData == null) {
            lanBannerView.setNotificationData(null);
            return;
        }

        lanBannerView.setNotificationData(noticeData);
        // A tap opens the link and closes the banner. Closing re-reads the store and shows its
        // first notice, if there is one.
        lanBannerView.setListener(new LanBannerView.BannerListener() {
            @Override
            public void onClick2(Uri linkUri) {
                IntentUtils.openUrl(getActivity(), linkUri.toString());
                lanBannerView.close();
            }

            @Override
            public void onClose() {
                lanBannerView.close();
                // Load next banner data
                List<Notification2> noticeList = NoticeBannerStore.getBanners(LAN_BANNER_VIEW_ID);
                if (!noticeList.isEmpty()) {
                    lanBannerView.setNotificationData(noticeList.get(0));
                }
            }
        });
    }

    /**
     * Reads notices off the main thread and hands the list to setupLanEventBanner on the main
     * thread.
     */
    final class LanBannerNoticeTask extends AsyncTask<Void, Void, List<Notification2>> {

        @Override
        protected final List<Notification2> doInBackground(Void... params) {
            return loadNotices();
        }

        @Override
        protected final void onPostExecute(List<Notification2> noticeList) {
            super.onPostExecute(noticeList);
            setupLanEventBanner(noticeList);
        }

        private List<Notification2> loadNotices() {
            List<Notification2> noticeList = NoticeBannerStore.getBanners(LAN_BANNER_VIEW_ID);
            // If the store is empty it waits 500 ms once and reads again; an interrupt only cuts
            // the wait short, and the second read still happens.
            if (noticeList.isEmpty()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
                noticeList = NoticeBannerStore.getBanners(LAN_BANNER_VIEW_ID);
            }
            return noticeList;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_discover;
    }


    /**
     * Collects the streams of all live, VOD and contract cards in list order; banners, streamers
     * and categories add nothing. The player receives this list together with the tapped stream.
     */
    private ArrayList<P7Stream> getStreams() {
        ArrayList<P7Stream> streams = new ArrayList<>();
        for (ItemView item: adapter.items) {
            if (item instanceof HomeStreamItem) {
                streams.add(((HomeStreamItem) item).stream);
            } else if (item instanceof HomeVodStreamItem) {
                streams.add(((HomeVodStreamItem) item).stream);
            } else if (item instanceof HomeContractStreamItem) {
                streams.add(((HomeContractStreamItem) item).stream);
            }
        }

        return streams;
    }

    // Event bus sub
    @Subscribe
    public void onHomeStreamerItemEvent(HomeStreamerItem.StreamerClickEvent event) {
        Logger.debug(TAG, "onHomeStreamerItemEvent:" + event);
        // A live streamer opens the player; any other streamer opens their page.
        if (event.streamer.isOnAir()) {
            PageNavigator.playOnAirUser(getActivity(), event.streamer, "Home");
        } else {
            PageNavigator.openStreamerPage(getActivity(), event.streamer.getId());
        }
    }

    @Subscribe
    public void onHomeStreamItemEvent(HomeStreamItem.StreamClickEvent event) {
        Logger.debug(TAG, "onHomeStreamItemEvent:" + event);
        // Taps made while the fragment is paused are only logged; only the CLICK type opens the
        // player with the full stream list.
        if (isFragmentPaused()) {
            Logger.debug(TAG, "Won't handle onHomeStreamItemEvent - The fragment is paused!");
        }
        else if (event.type == HomeStreamItem.StreamClickEvent.ClickType.CLICK) {
            PageNavigator.playStream(getActivity(), getStreams(), event.stream, "Home");
        }
    }

    @Subscribe
    public void onHomeContractStreamItemEvent(HomeContractStreamItem.StreamClickEvent event){
        Logger.debug(TAG, "onHomeContractStreamItemEvent:" + event);
        if(isFragmentPaused()){
            Logger.debug(TAG, "Won't handle onHomeContractStreamItemEvent - The fragment is paused!");
            return;
        }else if(event.clickKind == HomeContractStreamItem.StreamClickEvent.StreamClickKind.CLICK){
            PageNavigator.playStream(getActivity(), getStreams(), event.stream, "Home");
        }
    }

    @Subscribe
    public void onVodStreamItemEvent(HomeVodStreamItem.ClickEvent event) {
        Logger.debug(TAG, "onVodStreamItemEvent:" + event);
        if(isFragmentPaused()){
            Logger.debug(TAG, "Won't handle onVodStreamItemEvent - The fragment is paused!");
            return;
        }

        // VOD taps pass the same full list, so the player gets every stream on the page, not only
        // the VOD ones.
        if (event.type == HomeVodStreamItem.ClickEvent.EventType.Click) {
            PageNavigator.playStream(getActivity(), getStreams(), event.stream, "Home");
        }
    }

    @Subscribe
    public void onHomeBannerItemEvent(HomeBannersItem.BannerClickEvent event) {
        Logger.debug(TAG, "onHomeBannerItemEvent:" + event);
        Banner banner = event.banner;
        if (banner == null) {
            return;
        }

        // Handlers are tried in order: in-app navigation for the URI, then IabUrlHandler with the
        // title. If neither takes the link, an app-scheme link is dropped and any other URL is
        // opened by IntentUtils2.
        if (PageNavigator.handleUri(getActivity(), Uri.parse(banner.getLinkUrl()))) {
            return;
        } else if (IabUrlHandler.handleIabUrl(getActivity(), banner.getTitle(), banner.getLinkUrl())) {
            return;
        } else {
            if (new UriRouter(Uri.parse(banner.getLinkUrl())).isAppScheme()) {
                return;
            } else {
                IntentUtils2.openUrl(getActivity(), banner.getLinkUrl());
            }
        }
    }

    @Subscribe
    public void onHomeCategoryItemEvent(HomeCategoryItem.CategoryClickEvent event) {
        Logger.debug(TAG, "onHomeCategoryItemEvent:" + event);
        CategoryView category = event.item;
        if (category == null) {
            return;
        }

        // Opens the category, then logs the tap with the category name.
        PageNavigator.openCategory(getActivity(), category.getDefaultName(), category.getId(), category.getName());
        LineCastApp.getEventTracker().logActionWithTarget("Home", "Category", category.getName());
    }

    /**
     * This is sticky, so a login posted before registration is still delivered. When hidden or
     * inactive, clearing lastRefreshTime makes the next refresh check reload the list.
     */
    @Subscribe(sticky = true)
    public void onLoginEvent(LoginEvent event) {
        if (!event.isLoginSuccess()) {
            return;
        }
        if (!isHidden() && FragmentUtils.isActive(this)) {
            loadFirst();
        } else {
            lastRefreshTime = 0;
        }
    }

    @Subscribe
    public void onBookmarkUpdateEvent(BookmarkUpdate event) {
        // The adapter and event go to BookmarkUpdate; no reload is started.
        BookmarkUpdate.updateStream(adapter, event);
    }
}
