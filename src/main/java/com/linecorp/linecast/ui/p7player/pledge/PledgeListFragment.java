/*
 * Lists a user's pledges, or the viewer's own when no userId is given, as a current-missions
 * separator, the ongoing rows or an empty placeholder, a history separator, then the history rows.
 * loadData fetches pages by cursor, rebuilding that layout on the first page and splicing later
 * pages into it, while onGoingItemCount tracks how many ongoing rows follow the first separator. A
 * TimeUpdater running between onResume and onPause refreshes those ongoing rows when the list is
 * not scrolling. Long-clicks on the viewer's own rows open a delete confirmation, and isDeleting
 * pauses loading until it ends.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7PledgeApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.enums.PledgeStatus;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.p7creator.pk.TimeUpdater;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeListEmptyItem;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeListHistoryItem;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeListOngoingItem;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeListStateSeparatorItem;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PledgeListFragment extends ItemLoadFragment implements TimeUpdater.TimeUpdateListener {

    public static final String TAG = "PledgeListFragment";

    public static final String ARGS_OPTION = "ARGS_OPTION";
    public static final String ARGS_OPTION_POSITION = "ARGS_OPTION_POSITION";
    public static final String ARGS_FROM_MY_PAGE = "ARGS_FROM_MY_PAGE";

    /**
     * Private bus handed to every row item; the fragment is subscribed to it and to the default
     * bus while its view exists.
     */
    @NonNull
    private EventBus uiEventBus;
    @Nullable
    String userId = null;
    private boolean fromMyPage = false;

    /**
     * Paging cursor from the last page; null after a first-page reset or when the server returned
     * none.
     */
    private String next = null;

    /**
     * Ongoing rows sit at adapter positions 1 through this count; when it is 0, position 1 holds
     * the empty placeholder instead.
     */
    int onGoingItemCount = 0;
    private boolean isScrolling = false;
    boolean isDeleting = false;

    private TimeUpdater timeUpdater = new TimeUpdater();

    public static PledgeListFragment newInstance(String userId, boolean fromMyPage) {
        Bundle bundle = new Bundle();
        // A null userId is left out of the arguments, and onCreate turns an empty string back into
        // null, so both mean the viewer's own list.
        if (userId != null) {
            bundle.putString(ARGS_OPTION, userId);
        }
        bundle.putBoolean(ARGS_FROM_MY_PAGE, fromMyPage);
        PledgeListFragment fragment = new PledgeListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.userId = args.getString(ARGS_OPTION, "");
            if (this.userId.isEmpty()) this.userId = null;
            this.fromMyPage = args.getBoolean(ARGS_FROM_MY_PAGE, false);
        }

        this.uiEventBus = new EventBus();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);

        this.recyclerView.setItemAnimator(null);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging and settling both count as scrolling, which pauses the timed refresh.
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });

        // Registering here and unregistering in onDestroyView keeps one registration per view;
        // EventBus rejects registering the same subscriber twice.
        this.uiEventBus.register(this);
        EventBus.getDefault().register(this);

        timeUpdater.listener = this;
        timeUpdater.setTimes(0L, 0L, 0L);

        loadFirst();
        return v;
    }

    @Override
    public void onDestroyView() {
        this.uiEventBus.unregister(this);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        timeUpdater.start();
    }

    @Override
    public void onPause() {
        timeUpdater.stop();
        super.onPause();
    }

    @Override
    public void onUpdateTime(TimeUpdater timeUpdater, long currentTime, long baseTime) {
        if (isScrolling) return;
        if (adapter.getItemCount() > 0 && onGoingItemCount > 0) {
            // E.g. with 3 ongoing rows, positions 1 to 3 are rebound, skipping the separator at 0
            // and everything after.
            adapter.notifyItemRangeChanged(1, onGoingItemCount);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_pledge_list;
    }

    @Override
    public void loadFirst() {
        loadData(true);
    }

    @Override
    public void loadNext() {
        loadData(false);
    }

    private void loadData(final boolean fromHead) {
        // A load already in flight, or no loading view yet, makes this a no-op.
        if (isLoading || this.loadingViewChanger == null) return;

        // While a delete confirmation or request is pending, loads are skipped so the rows the
        // delete callback searches do not change under it; the refresh indicator is stopped so it
        // does not spin on.
        if (this.isDeleting) {
            setRefreshing(false);
            return;
        }

        isLoading = true;
        this.loadingViewChanger.showProgress();

        if (fromHead) {
            // Resetting the cursor here makes the first-page request ask with a null cursor, since
            // getList reads this.next below.
            next = null;
            hasNext = false;
            onGoingItemCount = 0;
            if (adapter.getItemCount() > 0) {
                setRefreshing(true);
            }
        }

        // 네트워킹
        final String userId = this.userId;
        final LifecycleObservedApiSubscriber callback = new LifecycleObservedApiSubscriber(this) {

            @Override
            public void onResult(Object response) {
                ResultContainer<PaginationContainer<PledgeInfoView>> container = (ResultContainer<PaginationContainer<PledgeInfoView>>) response;
                finishLoading();
                final List<PledgeInfoView> list = container.getResult().getData();
                next = container.getResult().getNext();

                final ArrayList<ItemView> ongoingItems = new ArrayList<>();
                final ArrayList<ItemView> historyItems = new ArrayList<>();

                for (PledgeInfoView pledge : list) {
                    // Only CREATED pledges count as ongoing; every other status goes to history.
                    if (pledge.getStatus() == PledgeStatus.CREATED) {
                        ongoingItems.add(new PledgeListOngoingItem(pledge, uiEventBus));
                    } else {
                        historyItems.add(new PledgeListHistoryItem(pledge, uiEventBus));
                    }
                }

                if (fromHead) {

                    ArrayList<ItemView> items = new ArrayList<>();

                    items.add(new PledgeListStateSeparatorItem(getString(R.string.liveglobal_missions_desc_currentmissions), false));

                    if (ongoingItems.isEmpty()) {
                        boolean shouldShowPledgeMenu = PledgeListFragment.this.userId == null
                                || LineCastApp.isCurrentUser(PledgeListFragment.this.userId);
                        items.add(new PledgeListEmptyItem(shouldShowPledgeMenu));
                    } else {
                        items.addAll(ongoingItems);
                    }

                    items.add(new PledgeListStateSeparatorItem(getString(R.string.mychannel_score_history_win), true));
                    items.addAll(historyItems);
                    // E.g. 2 ongoing and 3 history pledges give 7 rows: separator at 0, ongoing at
                    // 1 and 2, separator at 3, history at 4 to 6.
                    adapter.setItems(items);

                    onGoingItemCount = ongoingItems.size();
                } else {

                    // Later ongoing rows go right after the existing ones, e.g. with 2 already
                    // shown they are inserted at 3, before the history separator; when none were
                    // shown, the placeholder at 1 is removed first.
                    if (!ongoingItems.isEmpty()) {
                        if (onGoingItemCount == 0) {
                            adapter.removeItemAt(1); // remove empty page
                        }
                        adapter.insertItems(onGoingItemCount + 1, ongoingItems);
                        onGoingItemCount = onGoingItemCount + ongoingItems.size();
                    }

                    // History rows always go at the end, after all earlier history.
                    adapter.appendItems(historyItems);
                }

                if (next == null) {
                    hasNext = false;
                } else {
                    hasNext = true;
                }

                loadingViewChanger.showContent();
            }

            @Override
            public void handleUnhandledError(Throwable throwable) {
                finishLoading();
                // A failed first page replaces the content with an error view and a reload button;
                // a failed later page only shows a toast and keeps the rows.
                if (fromHead) {
                    loadingViewChanger.showError(ErrorMapper.iconForError(throwable), ErrorMapper.messageForError(throwable), R.string.common_reload);
                } else {
                    UiUtil.showToastResource(ErrorMapper.messageForError(throwable));
                }
            }

            private void finishLoading() {
                isLoading = false;
                loadingViewChanger.hideProgress();
                setRefreshing(false);
            }
        };
        AuthRequestManager.getInstance().requestWithRefresh(
                LineCastApp.getService(P7PledgeApi.class).getList(userId, this.next), callback, false);
    }

    public void showMissionDeletePopup(final PledgeInfoView pledge, final Boolean ongoing) {
        // Set before the dialog opens; cleared by the cancel action here or by the delete result
        // callback after confirming.
        isDeleting = true;
        UiUtil.askOkCancelWithButtons(getContext(), getString(R.string.liveglobal_missions_popupdesc_deletethismission),
                new ConfirmPledgeDeleteAction(this, pledge, ongoing), new LabeledRunnable(R.string.common_cancel) {
            @Override
            public void run() {
                isDeleting = false;
            }
        });
    }

    @Subscribe
    public void onPledgeListHistoryItemEvent(PledgeListHistoryItem.HistoryEvent e) {
        switch (e.type) {
            case Click:
                // A tap on a history row opens the fan view for that pledge, passing fromMyPage
                // along.
                PledgeFanViewFragment.show(getActivity(), e.item.pledgeInfo, this.fromMyPage);
                break;
            case LongClick:
                // Deletion is offered only on the viewer's own list; history rows pass false so
                // the ongoing count is left unchanged.
                if (userId == null || LineCastApp.isCurrentUser(userId)) {
                    showMissionDeletePopup(e.item.pledgeInfo, false);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onPledgeListOngoingItemEvent(PledgeListOngoingItem.OngoingEvent e) {
        // Only long-clicks on ongoing rows are handled, passing true so a successful delete lowers
        // the ongoing count.
        switch (e.type) {
            case LongClick:
                if (userId == null || LineCastApp.isCurrentUser(userId)) {
                    showMissionDeletePopup(e.item.pledgeInfo, true);
                }
                break;
            default:
                break;
        }
    }

    // Bound by PledgeListFragment$$ViewBinder from the layout's toolbar.
    androidx.appcompat.widget.Toolbar toolbar;
}
