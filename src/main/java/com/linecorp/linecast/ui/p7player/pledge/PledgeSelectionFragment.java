/*
 * Lists the ongoing pledges from the pledge API and keeps that list current. loadPledges fills the
 * list, guarded by the inherited loading flag, and shows a reload button on failure. A TimeUpdater
 * runs between resume and pause and prunes expired pledges on each tick. The fragment subscribes
 * on a private bus, handed to every row it builds, and on the default bus; it handles row delete
 * clicks and newly created pledges. Every list change ends in updateEmptyState, which toggles
 * content against the register button and posts the first pledge as the selection.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.app.AppComponent;
import com.linecorp.linecast.apiclient.api.P7PledgeApi;
import com.linecorp.linecast.apiclient.callback.ApiCallback2;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.PledgeOngoingListView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.ApiService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7creator.pk.TimeUpdater;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.listing.ListItem;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeSelectionItem;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PledgeSelectionFragment extends ItemLoadFragment implements TimeUpdater.TimeUpdateListener {

    @Override
    protected final int getLayoutResId() {
        return R.layout.fragment_pledge_selection;
    }

    @Bind(R.id.register)
    TextView registerButton;

    @Bind(R.id.reload)
    View reloadButton;

    @Bind(R.id.main_content)
    View mainContent;

    private TimeUpdater refreshTimer;
    private EventBus eventBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate because rows built in onCreateView's load need this bus.
        eventBus = new EventBus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        registerButton.setText("+ " + getString(R.string.liveglobal_startstream_button_mission));
        // Both registrations are paired with unregistrations in onDestroyView, so handlers that
        // touch bound views only run while those views exist.
        eventBus.register(this);
        EventBus.getDefault().register(this);
        // Runs on every view creation, including after returning from the back stack.
        loadPledges();
        return v;
    }

    @Override
    public void onDestroyView() {
        stopTimer();
        eventBus.unregister(this);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stopping first means a second resume without a pause cannot leave two timers ticking.
        stopTimer();
        Logger.log("PledgeSelectionFragment", "startTimer");
        refreshTimer = new TimeUpdater();

        long current = System.currentTimeMillis();
        // 60 * 100 * 1000 ms is 6,000,000 ms, so the timer spans 100 minutes from now.
        long duration = 60 * 100 * 1000L;
        refreshTimer.setTimes(current, duration + current, 0);
        // The listener is set before start so the first tick reaches onUpdateTime.
        refreshTimer.listener = this;
        refreshTimer.start();
    }

    @Override
    public void onPause() {
        stopTimer();
        super.onPause();
    }

    @Override
    protected final void loadPledges() {
        // Calls from view creation, refresh or reload do nothing while a request is still pending.
        if (!loading) {
            loading = true;
            showContent();

            loader.start();
            loader.reset();

            // Hides the retry button left over from an earlier failed load.
            reloadButton.setVisibility(View.GONE);

            ApiCallback2<ResultContainer<PledgeOngoingListView>> callback
                    = new ApiCallback2<ResultContainer<PledgeOngoingListView>>(this) {
                @Override
                public final void onSuccess(ResultContainer<PledgeOngoingListView> result) {
                    finishLoading();
                    final List<PledgeInfoView> missions = result.getResult().getPledgeList();
                    final List<ListItem> items = new ArrayList<>();
                    for (final PledgeInfoView pledge : missions) {
                        // Each row gets the private bus, so its delete clicks arrive at
                        // onMissionItemEvent.
                        items.add(new PledgeSelectionItem(pledge, eventBus));
                    }
                    // Replaces the whole list rather than merging, so a reload discards rows added
                    // locally since the last load.
                    itemList.setItems(items);
                    pending = false;

                    updateEmptyState();
                }

                // Both outcomes clear the loading flag here; without it every later loadPledges
                // call would be ignored.
                private void finishLoading() {
                    loading = false;
                    loader.stop();
                }

                @Override
                protected final void onError(Throwable e) {
                    finishLoading();
                    showContent();

                    DialogHelper.showMessage(R.string.liveglobal_startstream_toast_unabletoloadmission);

                    // Lets the user retry through onClickReload.
                    reloadButton.setVisibility(View.VISIBLE);
                }
            };

            ApiService.getInstance().execute(LineCastApp.getService(P7PledgeApi.class).getOngoingInfo(), callback, false);
        }
    }

    /**
     * With rows it shows the content; with none it swaps the content for the register button.
     * Either way it posts ItemSelectionChanged with the first row's pledge, or null when the list
     * is empty.
     */
    final void updateEmptyState() {
        if (itemList.getItemCount() > 0) {
            showContent();
        } else {
            registerButton.setVisibility(View.VISIBLE);
            mainContent.setVisibility(View.GONE);
        }
        EventBus.getDefault().post(PledgeSelectionEvent.of(PledgeSelectionEvent.EventType.ItemSelectionChanged,
                itemList.getItemCount() > 0 ? ((PledgeSelectionItem) itemList.items.get(0)).pledge : null));
    }

    private void showContent() {
        registerButton.setVisibility(View.GONE);
        mainContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        loadPledges();
    }

    @OnClick(R.id.register)
    void onClickRegister() {
        // The pledge is null because registering concerns no existing row.
        EventBus.getDefault().post(PledgeSelectionEvent.of(PledgeSelectionEvent.EventType.ClickRegister, null));
    }

    @OnClick(R.id.reload)
    void onClickReload() {
        loadPledges();
    }

    private void stopTimer() {
        // The null check makes repeated calls from onPause, onResume and onDestroyView do nothing
        // after the first.
        if (refreshTimer != null) {
            Logger.log("PledgeSelectionFragment", "stopTimer");
            refreshTimer.listener = null;
            refreshTimer.stop();
            refreshTimer = null;
        }
    }

    // Drops pledges that have expired since the last tick.
    @Override
    public final void onUpdateTime(TimeUpdater timer, long time, long intervalTime) {
        // When the list is already empty, ticks neither notify the adapter nor post a selection
        // event.
        if (itemList.getItemCount() > 0) {
            // Expired rows are collected and removed after the loop, because removing inside the
            // for-each would change the list under its iterator.
            ArrayList<ListItem> deletes = new ArrayList<>();

            for (ListItem item : itemList.items) {
                if (item instanceof PledgeSelectionItem) {
                    PledgeInfoView pledgeInfoView = ((PledgeSelectionItem) item).pledge;
                    if (pledgeInfoView.isExpired(AppComponent.getInstance().now())) {
                        deletes.add(item);
                    }
                }
            }
            if (!deletes.isEmpty()) {
                itemList.items.removeAll(deletes);
            }
            // These run on every tick that has rows, so ItemSelectionChanged is posted each tick
            // even when nothing expired.
            itemList.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    /**
     * Payload posted on the default bus; pledge is null for ClickRegister and for a selection
     * change to an empty list.
     */
    public static final class PledgeSelectionEvent {
        public enum EventType {
            ClickRegister,
            ItemSelectionChanged,
        }

        public final EventType type;
        public final PledgeInfoView pledge;

        private PledgeSelectionEvent(EventType type, PledgeInfoView pledge) {
            this.type = type;
            this.pledge = pledge;
        }

        protected static PledgeSelectionEvent of(EventType type, PledgeInfoView pledge) {
            return new PledgeSelectionEvent(type, pledge);
        }

        @Override
        public final String toString() {
            return String.format("Type:%s, name : %s",
                    type.name(), pledge != null ? pledge.getTitle() : null);
        }
    }

    @Subscribe
    public void onMissionItemEvent(PledgeSelectionItem.ItemEvent e) {
        switch (e.type) {
            case DeleteClick: {
                final PledgeSelectionItem item = e.item;

                DialogHelper.showConfirm(
                        getContext(),
                        getString(R.string.liveglobal_missions_popupdesc_deletethismission),
                        new DeletePledgeAction(PledgeSelectionFragment.this, item),
                        DialogAction.cancel());
                break;
            }
        }
    }

    @Subscribe
    public void onMissionRegisterFragmentEvent(PledgeRegisterFragment.RegisterEvent e) {
        if (e.type == PledgeRegisterFragment.RegisterEvent.EventType.ItemCreated) {
            // Inserting at index 0 and scrolling there makes the new pledge the first row, so
            // updateEmptyState then posts it as the selection.
            itemList.add(0, new PledgeSelectionItem(e.pledge, eventBus));
            recyclerView.scrollToPosition(0);
            updateEmptyState();
        }
    }
}
