/*
 * Shows a streamer's ongoing pledges and joined ranking events in two lists, with a register
 * button taking the place of each list while it is empty. loadFirst fetches both in one request,
 * fills the inherited adapter with pledge items and eventAdapter with event items, and then
 * updateView chooses button or list and posts the current pledge on the default EventBus. Row
 * items report clicks through a private uiEventBus, which this fragment also subscribes to.
 * Outward notices, and results from the pledge-register and event-detail screens, go over the
 * default bus. While the fragment is resumed, a timer drops expired pledges on each tick, and
 * deletions go through a confirmation dialog, PledgeDeleteAction and PledgeDeleteCallback.
 */
package com.linecorp.linecast.p7creator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.OnClick;

import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.PledgeOngoingListView;
import com.linecorp.linecast.apiclient.p7model.RankingEventInfoListView;
import com.linecorp.linecast.apiclient.p7model.RankingEventInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerOngoingActivityView;
import com.linecorp.linecast.apiservice.StreamerService;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7creator.event.QueryItem;
import com.linecorp.linecast.p7creator.pk.TimeUpdater;
import com.linecorp.linecast.ui.common.ItemLoadFragment;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeSelectionItem;
import com.linecorp.linecast.ui.common.listing.itemview.RankingEventSelectionItem;
import com.linecorp.linecast.ui.p7player.pledge.PledgeRegisterFragment;
import com.linecorp.linecast.ui.rankingevent.RankingEventDetailFragment;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

public class OngoingSelectionFragment extends ItemLoadFragment implements TimeUpdater.TimeUpdateListener {
    public static final String TAG = "OngoingSelectionFragment";
    private static final String option = "ongoing";

    /**
     * Non-null only between startTimer and stopTimer; a new instance is made on each resume.
     */
    private TimeUpdater timeUpdater;

    @Bind(R.id.registerMission)
    TextView registerPledgeButton;

    @Bind(R.id.registerEvent)
    TextView registerEventButton;

    @Bind(R.id.recycler_view_event)
    RecyclerView recyclerViewEvent;

    @Bind(R.id.reload)
    View reloadButton;

    /**
     * Holds the joined ranking events, while the inherited adapter holds pledges; it is made only
     * when null, so it outlives view recreation.
     */
    protected ListingAdapter2 eventAdapter;

    /**
     * A new instance is made in each onCreate, so only the row items built here and this fragment
     * share it.
     */
    @NonNull // ui component에서만 보내는용도로 쓴다.
    private EventBus uiEventBus;

    /**
     * Message posted on the default bus about clicks and the current pledge. item is null for
     * register clicks, event info for ranking-event clicks, and the first pledge or null for
     * PledgeItemSelectionChanged.
     */
    public static final class Event {
        public enum EventType {
            ClickRegisterPledge,   // 미션 등록 버튼 클릭
            ClickRegisterEvent,   // 이벤트 등록 버튼 클릭
            ClickRankingEventItem,   // 참여이벤트 아이템을 클릭
            LongClickRankingEventItem,   // 참여이벤트 아이템을 Long 클릭
            PledgeItemSelectionChanged,   // 미션 선택 변경 ( or 없음 )
        }

        public final EventType type;
        public final Object item;

        private Event(EventType type, Object item) {
            this.type = type;
            this.item = item;
        }

        protected static Event create(EventType type, Object item) {
            return new Event(type, item);
        }

        @Override
        public final String toString() {
            // The values are passed as format arguments, so a '%' inside item is printed as is.
            return String.format("Type:%s, item : %s", type.name(), item);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (eventAdapter == null) {
            eventAdapter = new ListingAdapter2();
        }
        uiEventBus = new EventBus();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The adapter is attached here and detached in onDestroyView, because it lives longer than
        // the view.
        recyclerViewEvent.setLayoutManager(createLayoutManager());
        recyclerViewEvent.setAdapter(eventAdapter);

        String missionStartMessage = getString(R.string.liveglobal_startstream_button_mission);
        registerPledgeButton.setText("+ " + missionStartMessage);

        String eventStartMessage = getString(R.string.liveeglobal_startstream_button_event);
        registerEventButton.setText("+ " + eventStartMessage);

        // Both registrations are paired with the unregisters in onDestroyView; the handlers touch
        // views, so they must only run while a view exists, and EventBus rejects registering the
        // same subscriber twice.
        uiEventBus.register(this);
        EventBus.getDefault().register(this);
        loadFirst();

        return view;
    }

    @Override
    public void onDestroyView() {
        recyclerViewEvent.setAdapter(null);
        // The timer is stopped here too, not only in onPause, so no tick reaches a destroyed view.
        stopTimer();
        uiEventBus.unregister(this);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }

    @Override
    public void onPause() {
        stopTimer();
        super.onPause();
    }

    @Override
    public void loadFirst() {
        // A reload or refresh made while a request is in flight is ignored; isLoading is cleared
        // only in finishLoading, on either result or error.
        if (isLoading) {
            return;
        }
        isLoading = true;

        // Register buttons, content and reload stay hidden until the response decides which of
        // them to show.
        hideRegisterButtons();
        loadingViewChanger.showProgress();
        loadingViewChanger.hideContent();
        reloadButton.setVisibility(View.GONE);

        StreamerService.getOngoingActivity2(new LifecycleObservedApiSubscriber<ResultContainer<StreamerOngoingActivityView>>(this) {
            @Override
            public void onResult(ResultContainer<StreamerOngoingActivityView> resultContainer) {
                // isLoading is cleared before the lists are filled, so a later exception here
                // cannot block every future load.
                finishLoading();

                StreamerOngoingActivityView ongoing = resultContainer.getResult();
                PledgeOngoingListView pledgeList = ongoing.getPledgeOngoingList();
                RankingEventInfoListView rankingEventInfoListView = ongoing.getJoinedOngoingEventList();

                ArrayList<ItemView> items = new ArrayList<ItemView>();
                for (PledgeInfoView pledge: pledgeList.getPledgeList()) {
                    items.add(new PledgeSelectionItem(pledge, uiEventBus));
                }
                // The pledge list is replaced as a whole, not appended to.
                adapter.setItems(items);

                ArrayList<ItemView> eventItems = new ArrayList<ItemView>();
                for (RankingEventInfoView item: rankingEventInfoListView.getRankingEventList()) {
                    eventItems.add(new RankingEventSelectionItem(item, uiEventBus));
                }
                eventAdapter.setItems(eventItems);
                // Everything arrives in one response, so no further pages are requested.
                hasNext = false;

                updateView();
            }

            private void finishLoading() {
                isLoading = false;
                loadingViewChanger.hideProgress();
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                // On error both register buttons stay hidden and only reload is offered, because
                // it is unknown whether the lists are empty.
                finishLoading();
                hideRegisterButtons();
                UiUtil.showToastResource(R.string.liveglobal_startstream_toast_unabletoloadmission);
                reloadButton.setVisibility(View.VISIBLE);
            }
        });
    }

    final void updateView() {
        // Example: with 0 pledges, pledge is true, so the register button shows and the pledge
        // list is GONE; with 2 pledges the button is GONE and the list shows. The event list
        // follows the same rule below.
        boolean pledge = adapter.getItemCount() <= 0;
        registerPledgeButton.setVisibility(pledge ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(registerPledgeButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

        boolean rankingEvent = eventAdapter.getItemCount() <= 0;
        registerEventButton.setVisibility(rankingEvent ? View.VISIBLE : View.GONE);
        recyclerViewEvent.setVisibility(registerEventButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

        // Posted on every call, from loading, timer ticks, inserts and deletes, so listeners get
        // the current first pledge or null again and again.
        EventBus.getDefault().post(Event.create(Event.EventType.PledgeItemSelectionChanged, getOngoingPledge()));
    }

    private PledgeInfoView getOngoingPledge() {
        if (adapter.getItemCount() > 0) {
            // The cast holds because this class only ever puts PledgeSelectionItem into adapter;
            // new pledges go in at index 0, so the first row counts as the ongoing one.
            return ((PledgeSelectionItem) adapter.items.get(0)).pledge;
        }
        return null;
    }

    private void hideRegisterButtons() {
        registerPledgeButton.setVisibility(View.GONE);
        registerEventButton.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        loadFirst();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ongoing_selection;
    }

    @OnClick(R.id.registerMission)
    void onClickRegisterMission() {
        // The click is posted twice: as an Event for listeners of this fragment, and as a
        // QueryItem with a fixed label.
        EventBus.getDefault().post(Event.create(Event.EventType.ClickRegisterPledge, null));
        EventBus.getDefault().post(new QueryItem("Mission_Click", null, null));
    }

    @OnClick(R.id.registerEvent)
    void onClickRegisterEvent() {
        EventBus.getDefault().post(Event.create(Event.EventType.ClickRegisterEvent, null));
        EventBus.getDefault().post(new QueryItem("Event_Click", null, null));
    }

    @OnClick(R.id.reload)
    void onClickReload() {
        loadFirst();
    }

    // 지금부터 100분 구간으로 타이머를 시작
    private void startTimer() {
        // Stopping first means a second resume without a pause never leaves two timers running.
        stopTimer();
        Logger.log(TAG, "startTimer");
        timeUpdater = new TimeUpdater();
        long currentTimeMillis = System.currentTimeMillis();
        timeUpdater.setTimes(currentTimeMillis, currentTimeMillis + 6000000L, 0);
        timeUpdater.listener = this;
        timeUpdater.start();
    }

    private void stopTimer() {
        if (timeUpdater != null) {
            Logger.log(TAG, "stopTimer");
            // The listener is cleared before stop, so this fragment is no longer called back
            // through the old instance.
            timeUpdater.listener = null;
            timeUpdater.stop();
            timeUpdater = null;
        }
    }

    @Override
    public void onUpdateTime(TimeUpdater sender, long msecLeft, long current) {
        // This is computed before expired pledges are removed. If the last pledge expires on this
        // tick, the view is still refreshed and the register button comes back.
        boolean matchEventOrPledge = (adapter.getItemCount() > 0 || eventAdapter.getItemCount() > 0);

        if (adapter.getItemCount() > 0) {
            // Expired items are collected first and removed after the loop, so the list is not
            // changed while it is being iterated.
            ArrayList<ItemView> items = new ArrayList<>();

            for (ItemView item: adapter.items) {
                if (item instanceof PledgeSelectionItem) {
                    PledgeSelectionItem pledgeSelectionItem = (PledgeSelectionItem)item;

                    // Expiry is checked against server time from GlobalConfigManager; the tick's
                    // own current value is not used.
                    if (pledgeSelectionItem.pledge.isExpired(GlobalConfigManager.getInstance().getServerTime2())) {
                        items.add(item);
                    }
                }
            }

            if (!items.isEmpty()) {
                adapter.items.removeAll(items);
            }
            // This runs on every tick while pledges exist, even when none expired.
            adapter.notifyDataSetChanged();
        }

        if (matchEventOrPledge) {
            updateView();
        }
    }

    private void processDelete(PledgeSelectionItem item) {
        // Confirming runs PledgeDeleteAction, which sends the delete; the row is removed only when
        // the server call succeeds.
        UiUtil.showButtonDialog(
                getContext(),
                getString(R.string.liveglobal_missions_popupdesc_deletethismission),
                new PledgeDeleteAction(this, item),
                LabeledRunnable.cancelAction()
        );
    }

    @Subscribe
    public void onMissionItemEvent(PledgeSelectionItem.PledgeSelectionEvent event) {
        switch (event.action) {
            case DeleteClick: {
                processDelete(event.item);
                break;
            }
            // A plain click on a pledge row does nothing here; only delete clicks act.
            case Click:
                break;
        }
    }

    @Subscribe
    public void onRankingEventItemEvent(RankingEventSelectionItem.SelectionEvent event) {
        switch (event.action) {
            case Click: {
                // Row clicks are passed on with the row's event info, so listeners on the default
                // bus decide what to open.
                EventBus.getDefault().post(Event.create(Event.EventType.ClickRankingEventItem, event.item.eventInfo));
                break;
            }
            case LongClick: {
                EventBus.getDefault().post(Event.create(Event.EventType.LongClickRankingEventItem, event.item.eventInfo));
                break;
            }
        }
    }

    // 미션 등록 Fragment에서 오는 이벤트
    @Subscribe
    public void onMissionRegisterFragmentEvent(PledgeRegisterFragment.PledgeEvent event) {
        if (event.type == PledgeRegisterFragment.PledgeEvent.PledgeEventType.ItemCreated) { // 등록을 성공한것이다. 더이상 등록할수없게 해야한다.
            // The new pledge goes to index 0, so getOngoingPledge returns it; updateView then
            // hides the register button and posts the pledge.
            adapter.insertItem(0, new PledgeSelectionItem(event.info, uiEventBus));
            recyclerView.scrollToPosition(0);
            updateView();
        }
    }

    // 이벤트 참여 Fragment에서 오는 이벤트
    @Subscribe
    public void onRankingEventDetailFragmentEvent(RankingEventDetailFragment.RankingEventChangedEvent event) {
        // Only JOIN adds a row; every other action is ignored here.
        if (event.eventType == RankingEventDetailFragment.RankingEventChangedEvent.EventAction.JOIN) {
            eventAdapter.insertItem(0, new RankingEventSelectionItem(event.eventInfo, uiEventBus));
            recyclerViewEvent.scrollToPosition(0);
            updateView();
        }
    }
}
