/*
 * Shows a paged list of users for one list kind, given as the "type" argument, loaded for the
 * signed-in user's id by a loader that LoaderFactory picks from that type. Each loaded UserView is
 * checked against the viewer block list; kept users are wrapped as InvitationViewerItem objects
 * that share the parent BroadCastingInvitationFragment's event bus and its checked and invited
 * maps. The isLoading flag lets only one request run at a time, and the callback clears it. A
 * refresh replaces the items and a next-page load appends to them. While the fragment is started,
 * a completed block reloads the list from the first page.
 */
package com.linecorp.linecast.p7creator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7chat.BlockListManager;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.p7creator.loader.BaseLoader;
import com.linecorp.linecast.p7creator.loader.LoadCallback;
import com.linecorp.linecast.p7creator.loader.LoaderFactory;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.itemview.InvitationViewerItem;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BroadCastingInvitationListFragment extends ItemLoadFragment {
    private static final String TAG = "BroadCastingInvitationListFragment";

    /**
     * Empty when no arguments were set; it picks the loader and the empty-list text.
     */
    private String type = "";

    private String streamerId = "";

    private BaseLoader baseDataLoader;

    private EventBus uiEventBus;

    /**
     * The type is stored in the arguments Bundle under "type", where onCreate reads it back.
     */
    public static BroadCastingInvitationListFragment newInstance(String type) {
        BroadCastingInvitationListFragment fragment = new BroadCastingInvitationListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type", "");
        } else {
            type = "";
        }
        // The loader needs type to be set first, and the event bus lookup needs the parent
        // fragment to be attached already; if it is not, getBroadCastingInvitationFragment returns
        // null and the next line throws.
        streamerId = LineCastApp.getSession().getUserId();
        baseDataLoader = LoaderFactory.create(type);
        uiEventBus = getBroadCastingInvitationFragment().getUiEventBus();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered only between onStart and onStop, so blocks completed while
        // the fragment is stopped do not start a reload.
        ViewerBlockListManager.getInstance().addListener(blockListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        ViewerBlockListManager.getInstance().removeListener(blockListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, result);
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_invitation_list;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFirst();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Rebinds the items already shown so they reflect the shared checked and invited maps,
            // without fetching again.
            updateListData();
        }
    }

    @Override
    public int getZeroTextResourceId() {
        // Any other type, including an empty one, falls back to the superclass text.
        if ("recent".equals(type)) {
            return R.string.liveglobal_privateinvite_desc_norecentviewers;
        } else if ("followers".equals(type)) {
            return R.string.liveglobal_privateinvite_desc_nofollowers;
        } else if ("fans".equals(type)) {
            return R.string.liveglobal_privateinvite_desc_nofans;
        }
        return super.getZeroTextResourceId();
    }

    protected void tryLoadDataIfEmpty() {
        // Reloads only when the adapter exists and holds no items; a null adapter does nothing.
        if (adapter != null && adapter.getItemCount() <= 0) {
            loadFirst();
        }
    }

    @Override
    public void loadFirst() {
        // A call made while a request is pending is dropped, not queued; the callback's
        // resetLoadingState clears the flag.
        if (isLoading)
            return;

        isLoading = true;
        loadData(true);
    }

    @Override
    public void loadNext() {
        if (isLoading)
            return;

        isLoading = true;
        loadData(false);
    }

    private void loadData(final boolean refresh) {

        // A refresh restarts the loader's paging and clears hasNext before the request goes out; a
        // next-page load shows the progress view instead.
        if (refresh) {
            baseDataLoader.reset();
            hasNext = false;
            setRefreshing(false);
        } else {
            loadingViewChanger.showProgress();
        }

        baseDataLoader.load(this, streamerId, new LoadCallback() {

            // Runs first in both outcomes, so isLoading is always released whether the request
            // succeeds or fails.
            private void resetLoadingState() {
                isLoading = false;
                setRefreshing(false);
                loadingViewChanger.hideProgress();
            }

            @Override
            public void onSuccess(List<? extends UserView> list) {
                resetLoadingState();

                // On a null list the loading state is reset, but the items, hasNext and the
                // visible view stay as they were.
                if (list == null) {
                    return;
                }

                // list filtering
                ArrayList<ItemView> filterList = new ArrayList<>();
                // Blocked ids are dropped, so a page can add fewer items than were loaded, even
                // none; for example, 20 users with 2 blocked add 18 items.
                for (UserView item : list) {
                    if (ViewerBlockListManager.getInstance().isBlocked(item.getId())) {
                        Logger.log(TAG, "filterList blocked item.getId():" + item.getId());
                    } else {
                        filterList.add(new InvitationViewerItem(item, uiEventBus, getBroadCastingInvitationFragment().getCheckedViewersMap(), getBroadCastingInvitationFragment().getInvitedViewersMap()));
                    }
                }

                if (refresh) {
                    adapter.setItems(filterList);
                } else {
                    adapter.appendItems(filterList);
                }

                // The loader reports after each page whether another page exists, and that value
                // gates later loadNext calls.
                hasNext = baseDataLoader.hasNext();
                loadingViewChanger.showContent();
            }

            @Override
            public void onError(Throwable e) {
                resetLoadingState();
                // Shows an icon and message mapped from the throwable, with a reload action.
                loadingViewChanger.showError(ErrorMapper.iconForError(e), ErrorMapper.messageForError(e),
                        R.string.common_reload);
            }
        });
    }

    public BroadCastingInvitationFragment getBroadCastingInvitationFragment() {
        // Finds the parent by its container id in this fragment's manager; callers use the result
        // directly, so it must be attached.
        return (BroadCastingInvitationFragment) getFragmentManager().findFragmentById(R.id.fragment_invitation);
    }

    public void updateListData() {
        if (adapter != null) {
            // Rebinds every row without changing the item list.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only a completed block acts here: it reloads from the first page so the newly blocked user
     * is filtered out. Unblocks and failures do nothing, so an unblocked user shows up again only
     * on a later refresh.
     */
    private BlockListManager.BlockListener blockListener = new BlockListManager.BlockListener() {
        @Override
        public void onCompletedBlock(String userId, ResultContainer result) {
            Logger.log(TAG, "onCompletedBlock " + type);

            loadFirst();
        }

        @Override
        public void onCompletedUnBlock(String userId, ResultContainer result) {

        }

        @Override
        public void onFailedBlock(Throwable e) {

        }

        @Override
        public void onFailedUnBlock(Throwable e) {

        }
    };
}
