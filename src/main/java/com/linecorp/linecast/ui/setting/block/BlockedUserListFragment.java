/*
 * Shows the user's blocked accounts as a paged list and lets the user unblock one after
 * confirming. loadFirst and loadNext share the isLoading guard and the nextCursor state, and both
 * go through loadData, which turns each page into BlockItem rows that either replace or extend the
 * adapter's items. Each row posts click events to a per-fragment EventBus. The listener registered
 * in onCreateView opens a dialog, and confirming it calls the unblock service, removes the
 * matching row and marks the user unblocked in ViewerBlockListManager.
 */
package com.linecorp.linecast.ui.setting.block;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.Bind;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UserBlockedView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.itemview.BlockItem;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BlockedUserListFragment extends ItemLoadFragment {

    @Bind(R.id.toolbar) Toolbar toolbar;

    /**
     * This bus is shared only with this fragment's BlockItem rows. It is created in onCreate, so
     * it exists before onCreateView registers the listener.
     */
    @NonNull
    private EventBus uiEventBus;

    /**
     * Cursor sent with the next request. loadFirst sets it to null, and a page without a next
     * value also leaves it null.
     */
    private String nextCursor;

    public static BlockedUserListFragment newInstance() {
        return new BlockedUserListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiEventBus = new EventBus();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = super.onCreateView(inflater, container, savedInstanceState);

        toolbar.setTitle(R.string.settings_block);
        toolbar.setNavigationIcon(R.drawable.live_actionbar_back);
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());

        // A load starts here only when the list is empty, so rows already in a surviving adapter
        // are kept when the view is rebuilt.
        if (adapter.getItemCount() == 0) {
            loadFirst();
        }

        // The listener is registered once per created view and unregistered in onDestroyView, so a
        // rebuilt view never registers it twice.
        uiEventBus.register(uiEventListener);
        return parent;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen is tracked only while the app is in the foreground.
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logPage("Settings - Blocked User");
        }
    }

    @Override
    public void onDestroyView() {
        uiEventBus.unregister(uiEventListener);
        super.onDestroyView();
    }

    @Override
    public void loadFirst() {
        // A request already in flight wins. isLoading is cleared only by finishRequest inside
        // loadData.
        if (isLoading) {
            return;
        }

        isLoading = true;
        // The cursor and hasNext are reset so paging stays off until the answer to this request
        // sets them again.
        this.hasNext = false;
        this.nextCursor = null;

        // An empty list shows the full progress view. A list with rows shows the pull-to-refresh
        // spinner instead, unless that spinner is already running.
        if (adapter.getItemCount() == 0) {
            loadingViewChanger.showProgress();
        } else {
            if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                setRefreshing(true);
            }
        }

        loadData(true);
    }

    @Override
    public void loadNext() {
        if (isLoading) {
            return;
        }

        isLoading = true;
        // Unlike loadFirst, this keeps the cursor stored by the previous page and continues from
        // it.
        loadingViewChanger.showProgress();

        loadData(false);
    }

    private void loadData(boolean isFirst) {
        // isFirst decides whether the answer replaces the current rows or is appended after them.
        // The current nextCursor is sent with the request.
        P7UserService.getBlockList2(nextCursor, new LifecycleObservedApiSubscriber<ResultContainer<PaginationContainer<UserBlockedView>>>(this) {
            @Override
            public void onResult(ResultContainer<PaginationContainer<UserBlockedView>> resultContainer) {
                // This runs before any branch, so isLoading, the progress view and the refresh
                // spinner are reset on every result, including an empty one.
                finishRequest();

                List<UserBlockedView> data = resultContainer.getResult().getData();

                // An empty or missing page ends paging; an empty first page also clears the rows shown.
                if (data == null || data.isEmpty()) {
                    if (isFirst) {
                        adapter.clearItems();
                    }
                    nextCursor = null;
                    hasNext = false;
                    loadingViewChanger.showContent();
                    return;
                }

                ArrayList<ItemView> items = new ArrayList<>();
                // Every row gets the same uiEventBus, which is how a click on a row reaches
                // uiEventListener.
                for (UserBlockedView i : data) {
                    items.add(new BlockItem(i, uiEventBus));
                }

                if (isFirst) {
                    adapter.setItems(items);
                } else {
                    adapter.appendItems(items);
                }

                // Example: a page answered with next "abc" leaves hasNext true, and loadNext then
                // sends "abc". A null next turns paging off.
                nextCursor = resultContainer.getResult().getNext();
                hasNext = nextCursor != null;
                loadingViewChanger.showContent();
            }

            @Override
            public void handleUnhandledError(Throwable throwable) {
                // Errors also reset the loading state, so a later loadFirst or loadNext is not
                // blocked. The rows already shown stay as they are.
                finishRequest();
                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(throwable), Toast.LENGTH_SHORT);
            }

            private void finishRequest() {
                isLoading = false;
                loadingViewChanger.hideProgress();
                setRefreshing(false);
            }
        });
    }

    private void showConfirmationDialog(UserView blockedUser) {
        // The name passes through ViewLayoutUtils.wrapLtr before it is placed in the message. The
        // message is then broken into lines for a width of 180 dp.
        String message = getString(R.string.linelivede_miniprofileunblockpopup_desc_confirmunblock, ViewLayoutUtils.wrapLtr(blockedUser.getName()));

        UiUtil.showButtonDialog(getContext(), ViewLayoutUtils.insertLineBreak(message, UiUtil.dipToPixelsInt(180), getContext()),
                new LabeledRunnable(getString(R.string.settings_unblock_popup_unblock)) {
                    @Override
                    public void run() {
                        unblockUser(blockedUser);
                    }
                }, new LabeledRunnable(getString(R.string.common_cancel)) {
                    @Override
                    public void run() {
                    }
                });
    }

    private void unblockUser(UserView blockedUser) {
        // Unlike loadData, this request does not touch isLoading. It only shows progress until
        // finishRequest hides it.
        loadingViewChanger.showProgress();

        BlockRequest request = new BlockRequest(blockedUser.getId(), null);
        P7UserService.unblock2(request, new LifecycleObservedApiSubscriber(getActivity()) {
            @Override
            public void onResult(Object result) {
                finishRequest();

                ArrayList<ItemView> items = adapter.items;
                int count = adapter.getItemCount();

                // The count is read before the loop, and the loop stops at the first row with the
                // same user id. At most one row is removed, and the index passed to
                // notifyItemRemoved matches the removed position.
                for (int i = 0; i < count; i++) {
                    ItemView item = adapter.items.get(i);

                    if (item instanceof BlockItem) {
                        BlockItem blockItem = (BlockItem) item;

                        if (blockedUser.getId().equals(blockItem.blockedUser.getId())) {
                            items.remove(blockItem);
                            adapter.notifyItemRemoved(i);
                            break;
                        }
                    }
                }

                // This runs only after the server accepts the unblock, so the shared block state
                // changes only on success.
                ViewerBlockListManager.getInstance().markUnblocked(blockedUser.getId());

                loadingViewChanger.showContent();
            }

            @Override
            public void handleUnhandledError(Throwable throwable) {
                // On failure the row stays in the list and ViewerBlockListManager is not updated.
                // Only the message from ErrorMapper is shown.
                finishRequest();
                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(throwable), Toast.LENGTH_SHORT);
            }

            private void finishRequest() {
                loadingViewChanger.hideProgress();
                setRefreshing(false);
            }
        });
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null && recyclerView.getAdapter().getItemCount() > 0) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_recyclerview_fragment;
    }

    @Override
    public int getZeroTextResourceId() {
        return R.string.settings_block_no_user;
    }

    /**
     * Subscriber object passed to uiEventBus. A BlockUserClickEvent from any row opens the
     * confirmation dialog for that row's user, and the unblock happens only if the user confirms.
     */
    private Object uiEventListener = new Object() {
        @Subscribe
        public void onBroadCastHistoryItemEvent(BlockItem.BlockUserClickEvent event) {
            showConfirmationDialog(event.user);
        }
    };
}
