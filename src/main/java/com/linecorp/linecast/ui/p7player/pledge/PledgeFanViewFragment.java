/*
 * Shows a paged list of fans for one pledge. show navigates to a new instance, onCreate restores
 * the pledge and origin flag and registers the fragment on a private EventBus, and onCreateView
 * sets up the toolbar and requests the first page. loadData fetches one page per call using the
 * cursor held in next and turns the response into list items numbered by a running rank counter.
 * hasNext follows whether the server returned another cursor. Fan items post selection events on
 * the private bus, which the two subscriber methods turn into a streamer page for that fan.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import butterknife.Bind;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7PledgeApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.PledgeFanInfoView;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeHistoryEmptyItem;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeHistoryFanItem;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeHistoryFanLargeItem;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeHistoryInfoItem;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PledgeFanViewFragment extends ItemLoadFragment {

    public static final String TAG = "PledgeFanViewFragment";
    /**
     * The pledge whose fans are listed; its id keys every fan-list request.
     */
    protected PledgeInfoView item;

    /**
     * item and fromMyPage go in the arguments, which onCreate reads, so a fragment recreated by
     * the system gets them back.
     */
    public static void show(FragmentActivity launcher, PledgeInfoView item, boolean fromMyPage) {
        PledgeFanViewFragment fragment = new PledgeFanViewFragment();
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putBoolean("fromMyPage", fromMyPage);
        fragment.setArguments(args);

        PageNavigator.onDeprecated_navigateToFragment(launcher, fragment);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = (PledgeInfoView) getArguments().getSerializable("item");
        fromMyPage = getArguments().getBoolean("fromMyPage");

        // A bus of its own, so events posted by the fan items reach only this fragment; onDestroy
        // unregisters it and drops the reference.
        uiEventBus = new EventBus();
        uiEventBus.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);

        setRefreshEnabled(false);
        initView();

        loadFirst();
        return root;
    }

    @Override
    public void onDestroy() {
        uiEventBus.unregister(this);
        uiEventBus = null;

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Tracking is skipped while the process is in the background.
        if (LineCastApp.getProcessLifecycle().isInBackground()) {
            return;
        }

        // fromMyPage picks which page name is logged, so the same screen is tracked separately by
        // where it was opened from.
        if(fromMyPage) {
            LineCastApp.getEventTracker().logPage("MyPage - MissionDetail");
        } else {
            LineCastApp.getEventTracker().logPage("UserPage - MissionDetail");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_recyclerview_fragment;
    }

    private void initView() {
        toolbar.setTitle(getString(R.string.liveglobal_startstream_button_mission));
        toolbar.setNavigationIcon(R.drawable.live_actionbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                activity.onBackPressed();
            }
        });
    }

    @Bind(R.id.toolbar)
    Toolbar toolbar;


    @Override
    public void loadFirst() {
        // Clearing the cursor and rank counter makes the next request start at the first page with
        // ranks from 1.
        this.next = null;
        this.hasNext = false;
        this.lastItemRank = 0;
        loadData(true);
    }

    @Override
    public void loadNext() {
        loadData(false);
    }

    private boolean fromMyPage = false;

    private void loadData(final boolean first) {

        // Returns without a request while one is still running or before the base class has its
        // loading view, so overlapping page requests are not started.
        if (isLoading || loadingViewChanger == null) {
            return;
        }

        isLoading = true;
        loadingViewChanger.showProgress();

        final long pledgeId = item.getPledgeId();
        // The cursor is copied before the request so the call uses the position at send time;
        // onResult then overwrites this.next with the server's next cursor.
        final  String next = this.next;
        LifecycleObservedApiSubscriber<ResultContainer<PaginationContainer<PledgeFanInfoView>>> callback = new LifecycleObservedApiSubscriber<ResultContainer<PaginationContainer<PledgeFanInfoView>>>(this) {

            @Override
            public void onResult(ResultContainer<PaginationContainer<PledgeFanInfoView>> responseObject) {
                finishLoading();
                PaginationContainer<PledgeFanInfoView> response = responseObject.getResult();
                PledgeFanViewFragment.this.next = response.getNext();
                List<PledgeFanInfoView> fans = response.getData();
                ArrayList<ItemView> items = new ArrayList<>();

                if (first) {

                    // The first page opens with a header item for the pledge itself, ahead of any
                    // fans.
                    items.add(new PledgeHistoryInfoItem(item));

                    // With no fans on the first page, only the header and an empty-state item are
                    // shown and paging stops, whatever cursor the server sent.
                    if (fans == null || fans.isEmpty()) {
                        hasNext = false;
                        items.add(new PledgeHistoryEmptyItem());
                        adapter.setItems(items);
                        loadingViewChanger.showContent();
                        return;
                    }

                    // the top-ranked fan gets the large item, the rest the regular one
                    for (int i = 0; i < fans.size(); i++) {
                        // The counter rises for every fan, the first included, so with three fans
                        // the large item is not given its rank 1 and the regular items get 2 and
                        // 3; the next page then continues at 4.
                        lastItemRank += 1;

                        int rank = lastItemRank;
                        if (i > 0) {
                            items.add(new PledgeHistoryFanItem(fans.get(i), rank, uiEventBus));
                        } else {
                            items.add(new PledgeHistoryFanLargeItem(fans.get(i), uiEventBus));
                        }
                    }

                    adapter.setItems(items);
                } else {

                    // Later pages only append regular items, carrying the rank count on from the
                    // previous page.
                    for (PledgeFanInfoView fan : fans) {
                        lastItemRank += 1;

                        int rank = lastItemRank;
                        items.add(new PledgeHistoryFanItem(fan, rank, uiEventBus));
                    }

                    adapter.appendItems(items);
                }

                // A null cursor from the server means there is no further page for loadNext.
                if (PledgeFanViewFragment.this.next == null) {
                    hasNext = false;
                } else {
                    hasNext = true;
                }
                loadingViewChanger.showContent();
            }

            // Runs first on both success and error, so isLoading is cleared and a later loadNext
            // or reload can send a request.
            private void finishLoading() {
                isLoading = false;
                loadingViewChanger.hideProgress();
            }

            @Override
            public void handleUnhandledError(Throwable throwable) {
                finishLoading();
                // A failed first page replaces the list with an error view offering reload; a
                // failed later page only shows a toast and keeps the loaded items.
                if (first) {
                    loadingViewChanger.showError(ErrorMapper.iconForError(throwable),
                            ErrorMapper.messageForError(throwable),
                            R.string.common_reload);
                } else {
                    UiUtil.showToastResource(ErrorMapper.messageForError(throwable));
                }
            }
        };


        AuthRequestManager requestManager = AuthRequestManager.getInstance();
        P7PledgeApi service = LineCastApp.getService(P7PledgeApi.class);
        requestManager.requestWithRefresh(service.getFanList(pledgeId, next), callback, false);
    }

    /**
     * Paging cursor from the last response; null before the first page and after the last one.
     */
    private String next = null;
    /**
     * Rank given to the most recently added fan, 0 before any.
     */
    private int lastItemRank = 0;


    private EventBus uiEventBus;

    @Subscribe
    public void onPledgeHistoryFanItemClickEvent(PledgeHistoryFanItem.PledgeFanSelected event) {
        // Opens the streamer page for the selected fan's user id; the large item's event below is
        // handled the same way.
        PageNavigator.openStreamerPage(getActivity(), event.fanInfo.getUserId());
    }


    @Subscribe
    public void onPledgeHistoryFanLargeItemClickEvent(PledgeHistoryFanLargeItem.PledgeFanLargeSelected event) {
        PageNavigator.openStreamerPage(getActivity(), event.fanInfo.getUserId());
    }

}
