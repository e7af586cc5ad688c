/*
 * Shows a streamer's ongoing pledges and joined ranking events in two lists, both filled from one
 * streamer request, and passes item clicks on to the rest of the app as FragmentEvent posts on the
 * default EventBus. Item views report their clicks on a private bus, and this fragment subscribes
 * to that bus and to the default bus. A TimeUpdater runs only between onResume and onPause; on
 * each tick it drops expired pledges and refreshes the views. updateView chooses which register
 * button or list is visible and announces when the first pledge changes.
 */
package com.linecorp.linecast.p7creator2

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.AppResources.ViewIds
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber
import com.linecorp.linecast.apiclient.p7model.PledgeIdRequest
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamerOngoingActivityView
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.apiservice.PledgeService
import com.linecorp.linecast.apiservice.StreamerService
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.p7creator.event.QueryItem
import com.linecorp.linecast.p7creator.pk.TimeUpdater
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.ItemLoadFragment
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.ListingAdapter2
import com.linecorp.linecast.ui.common.listing.itemview.PledgeSelectionItem
import com.linecorp.linecast.ui.common.listing.itemview.RankingEventSelectionItem
import com.linecorp.linecast.ui.p7player.pledge.PledgeRegisterFragment
import com.linecorp.linecast.ui.rankingevent.RankingEventDetailFragment
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The pledge list uses the inherited adapter and recyclerView from ItemLoadFragment, while ranking
 * events use the separate eventAdapter and recyclerViewEvent.
 */
class OngoingSelectionFragment : ItemLoadFragment(), TimeUpdater.TimeUpdateListener {

    companion object {
        const val TAG = "OngoingSelectionFragment"
        private const val option = "ongoing"
    }

    /**
     * Outgoing notification on the default bus; item is null for the two register clicks, the
     * first pledge (or null) for PledgeItemSelectionChanged, and the ranking event's eventInfo for
     * the click and long-click types.
     */
    data class FragmentEvent(val type: FragmentEvent.FragmentEventType?, val item: Any?) {

        enum class FragmentEventType {
            ClickRegisterPledge,
            ClickRegisterEvent,
            ClickRankingEventItem,
            LongClickRankingEventItem,
            PledgeItemSelectionChanged
        }

        companion object {
            fun create(type: FragmentEvent.FragmentEventType, item: Any?): FragmentEvent {
                return FragmentEvent(type, item)
            }
        }
    }

    /**
     * Handed to every PledgeSelectionItem and RankingEventSelectionItem, so their events go only
     * to the subscriber methods of this fragment.
     */
    private val uiEventBus = EventBus()
    /**
     * These view getters call findViewById on every access and force-unwrap view, so they may only
     * be used between view creation and onDestroyView.
     */
    private val registerPledgeButton: TextView
        get() = view!!.findViewById(ViewIds.registerMission)
    private val registerEventButton: TextView
        get() = view!!.findViewById(ViewIds.registerEvent)
    private val eventAdapter = ListingAdapter2()
    private val recyclerViewEvent: RecyclerView
        get() = view!!.findViewById(ViewIds.recycler_view_event)
    private val reloadButton: View
        get() = view!!.findViewById<TextView>(ViewIds.reload)
    private var timeUpdater: TimeUpdater? = null
    /**
     * Last pledge announced through PledgeItemSelectionChanged; it is compared by equality, so
     * repeated updateView calls post only when the first pledge actually changes.
     */
    private var prevOngoingPledge: PledgeInfoView? = null
    /**
     * Scoped to the activity, so it is shared with other fragments of that activity; when the
     * fragment is detached this is null and updateView treats the mode as not MULTI_AUDIO.
     */
    private val viewModel: BroadcastingMainViewModel?
        get() = activity?.run { ViewModelProviders.of(this).get(BroadcastingMainViewModel::class.java) }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both registrations are undone in onDestroyView; EventBus rejects a second registration
        // of the same subscriber, so they must stay paired with the view lifecycle.
        uiEventBus.register(this)
        EventBus.getDefault().register(this)
        initView()
        loadFirst()
        // The observer calls updateView on each liveMode change, so switching into or out of
        // MULTI_AUDIO re-applies pledge visibility without reloading.
        initViewModel()
    }

    private fun initViewModel() {
        viewModel?.liveMode?.observe(viewLifecycleOwner, Observer {
            updateView()
        })
    }

    private fun initView() {
        recyclerViewEvent.layoutManager = createLayoutManager()
        recyclerViewEvent.adapter = eventAdapter
        registerPledgeButton.text = "+ " + getString(R.string.liveglobal_startstream_button_mission)
        registerEventButton.text = "+ " + getString(R.string.liveeglobal_startstream_button_event)
        view!!.findViewById<TextView>(ViewIds.registerMission).setOnClickListener { onClickRegisterMission() }
        view!!.findViewById<TextView>(ViewIds.registerEvent).setOnClickListener { onClickRegisterEvent() }
        view!!.findViewById<TextView>(ViewIds.reload).setOnClickListener { onClickReload() }
    }

    private fun onClickRegisterMission() {
        EventBus.getDefault().post(FragmentEvent.create(FragmentEvent.FragmentEventType.ClickRegisterPledge, null))
        // Each register click also posts a QueryItem with a fixed label on the default bus, next
        // to the FragmentEvent.
        EventBus.getDefault().post(QueryItem("Mission_Click", null, null))
    }

    private fun onClickRegisterEvent() {
        EventBus.getDefault().post(FragmentEvent.create(FragmentEvent.FragmentEventType.ClickRegisterEvent, null))
        EventBus.getDefault().post(QueryItem("Event_Click", null, null))
    }

    private fun onClickReload() {
        loadFirst()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_ongoing_selection
    }

    override fun onDestroyView() {
        // The timer is stopped here as well as in onPause, so no tick reaches onUpdateTime once
        // the views are gone.
        recyclerViewEvent.adapter = null
        stopTimer()
        uiEventBus.unregister(this)
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        startTimer()
    }

    override fun onPause() {
        stopTimer()
        super.onPause()
    }

    /**
     * isLoading drops calls from the reload button, refresh or startup while a request is in
     * flight; the register buttons stay hidden until updateView runs after a successful load.
     */
    override fun loadFirst() {
        if (isLoading) {
            return
        }
        isLoading = true
        hideRegisterButtons()
        loadingViewChanger.hideError()
        loadingViewChanger.showProgress()
        reloadButton.visibility = View.GONE
        StreamerService.getOngoingActivity2(object : LifecycleObservedApiSubscriber<ResultContainer<StreamerOngoingActivityView>>(this@OngoingSelectionFragment) {
            override fun onResult(resultContainer: ResultContainer<StreamerOngoingActivityView>) {
                finishLoading()
                // A null result leaves both lists as they were and skips updateView, so the
                // register buttons stay hidden after such a response.
                val result = resultContainer.result as StreamerOngoingActivityView?
                if (result != null) {
                    val items = ArrayList<ItemView<*>>()
                    val items2 = ArrayList<ItemView<*>>()
                    val pledgeInfoViews = result.pledgeOngoingList!!.pledgeList!!
                    val rankingEventInfoViews = result.joinedOngoingEventList!!.rankingEventList!!
                    for (pledge in pledgeInfoViews) {
                        items.add(PledgeSelectionItem(pledge, uiEventBus))
                    }
                    adapter.setItems(items)
                    for (info in rankingEventInfoViews) {
                        items2.add(RankingEventSelectionItem(info, uiEventBus))
                    }
                    eventAdapter.setItems(items2)
                    // Both lists arrive whole in this one response, so there is no further page to
                    // load.
                    hasNext = false
                    updateView()
                }
            }

            private fun finishLoading() {
                isLoading = false
                loadingViewChanger.hideProgress()
            }

            // On failure the lists keep their previous contents, the register buttons remain
            // hidden, and only the reload button and a toast are shown.
            override fun handleUnhandledError(e: Throwable?) {
                finishLoading()
                hideRegisterButtons()
                UiUtil.showToastResource(R.string.liveglobal_startstream_toast_unabletoloadmission)
                reloadButton.visibility = View.VISIBLE
            }
        })
    }

    private fun updateView() {
        // In MULTI_AUDIO the pledge button and list are always hidden; otherwise 0 pledges shows
        // the button and hides the list, and 2 pledges hides the button and shows the list. Events
        // always follow their own count.
        if (viewModel?.liveMode?.value != LiveMode.MULTI_AUDIO) {
            registerPledgeButton.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
            recyclerView.visibility = if (registerPledgeButton.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        } else {
            registerPledgeButton.visibility = View.GONE
            recyclerView.visibility = View.GONE
        }

        registerEventButton.visibility = if (eventAdapter.itemCount > 0) View.GONE else View.VISIBLE
        recyclerViewEvent.visibility = if (registerEventButton.visibility == View.VISIBLE) View.GONE else View.VISIBLE

        // The first adapter item counts as the ongoing pledge, so inserting at index 0 or deleting
        // the first item changes what is announced.
        val ongoingPledge = getOngoingPledge()
        if (prevOngoingPledge != ongoingPledge) {
            prevOngoingPledge = ongoingPledge
            EventBus.getDefault().post(FragmentEvent.create(FragmentEvent.FragmentEventType.PledgeItemSelectionChanged, ongoingPledge))
        }
    }

    private fun getOngoingPledge(): PledgeInfoView? {
        return if (adapter.itemCount > 0) {
            val pledgeItem = adapter.items[0]
            (pledgeItem as PledgeSelectionItem).pledge
        } else {
            null
        }
    }

    private fun hideRegisterButtons() {
        registerPledgeButton.visibility = View.GONE
        registerEventButton.visibility = View.GONE
    }

    override fun onRefresh() {
        loadFirst()
    }

    private fun startTimer() {
        // Stopping first means repeated onResume calls never leave two updaters ticking.
        stopTimer()
        Logger.debug(TAG, "startTimer")
        timeUpdater = TimeUpdater().also {
            val currentTime = System.currentTimeMillis()
            // The window runs from now to 100 * 60 * 1000 = 6,000,000 ms later, that is 100
            // minutes.
            it.setTimes(currentTime, currentTime + 100 * 60 * 1000, 0)
            it.setListener(this)
            it.start()
        }
    }

    private fun stopTimer() {
        if (timeUpdater != null) {
            Logger.debug(TAG, "stopTimer")
            // The listener is detached before stopping and the reference dropped, so this fragment
            // gets no further onUpdateTime calls from that updater.
            timeUpdater?.setListener(null)
            timeUpdater?.stop()
            timeUpdater = null
        }
    }

    override fun onUpdateTime(updater: TimeUpdater?, time: Long, elapsed: Long) {
        // Computed before expired pledges are removed, so a tick that removes the last pledge
        // still runs updateView, which hides the list and posts PledgeItemSelectionChanged with
        // null.
        val shouldUpdateViews = adapter.itemCount > 0 || eventAdapter.itemCount > 0
        if (adapter.itemCount > 0) {
            val deleteItems = ArrayList<ItemView<*>>()
            for (item in adapter.items) {
                if (item is PledgeSelectionItem) {
                    // Expiry is judged against the server time from GlobalConfigManager, not the
                    // device clock.
                    if (item.pledge.isExpired(GlobalConfigManager.getInstance().serverTime2)) {
                        deleteItems.add(item)
                    }
                }
            }
            // Expired items are collected first and removed afterwards, so the list is not changed
            // while it is being iterated.
            if (deleteItems.isNotEmpty()) {
                adapter.items.removeAll(deleteItems)
            }
            // Called on every tick even when nothing was removed, so the pledge item views are
            // rebound each time.
            adapter.notifyDataSetChanged()
        }
        if (shouldUpdateViews) {
            updateView()
        }
    }

    /**
     * Asks for confirmation first; after the server deletes the pledge, the item is removed and
     * updateView runs, which announces a new first pledge if the deleted one was first. On error a
     * mapped message is shown and the item stays.
     */
    private fun processDelete(b: PledgeSelectionItem) {
        UiUtil.askOkCancelWithButtons(context,
                getString(R.string.liveglobal_missions_popupdesc_deletethismission),
                object : LabeledRunnable(R.string.common_delete) {
                    override fun run() {
                        PledgeService.deletePledge(
                                PledgeIdRequest(b.pledge.pledgeId),
                                object : LifecycleObservedApiSubscriber<ResultContainer<Any?>>(this@OngoingSelectionFragment) {
                                    override fun handleUnhandledError(e: Throwable?) {
                                        UiUtil.showToastResource(ErrorMapper.messageForError(e))
                                    }

                                    override fun onResult(any: ResultContainer<Any?>) {
                                        adapter.removeItem(b)
                                        updateView()
                                    }
                                })
                    }
                },
                LabeledRunnable.cancelAction()
        )
    }

    @Subscribe
    @SuppressWarnings("unused")
    fun onMissionItemEvent(event: PledgeSelectionItem.PledgeSelectionEvent) {
        // A null action returns at once; a plain Click does nothing here, and only DeleteClick
        // starts the delete flow.
        when (event.action ?: return) {
            PledgeSelectionItem.PledgeSelectionEvent.ClickAction.Click -> {
            }
            PledgeSelectionItem.PledgeSelectionEvent.ClickAction.DeleteClick -> processDelete(event.item)
            else -> {
            }
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    fun onRankingEventItemEvent(event: RankingEventSelectionItem.SelectionEvent) {
        // Ranking event clicks and long clicks are forwarded with the item's eventInfo for other
        // listeners to handle.
        when (event.action ?: return) {
            RankingEventSelectionItem.SelectionEvent.Action.Click -> EventBus.getDefault().post(FragmentEvent.create(FragmentEvent.FragmentEventType.ClickRankingEventItem, event.item.eventInfo))
            RankingEventSelectionItem.SelectionEvent.Action.LongClick -> EventBus.getDefault().post(FragmentEvent.create(FragmentEvent.FragmentEventType.LongClickRankingEventItem, event.item.eventInfo))
            else -> {
            }
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    fun onMissionRegisterFragmentEvent(event: PledgeRegisterFragment.PledgeEvent) {
        // A newly created pledge goes to the top and becomes the ongoing pledge, which updateView
        // then announces; other pledge event types are ignored.
        if (event.type == PledgeRegisterFragment.PledgeEvent.PledgeEventType.ItemCreated) {
            adapter.insertItem(0, PledgeSelectionItem(event.info, uiEventBus))
            recyclerView.scrollToPosition(0)
            updateView()
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    fun onRankingEventDetailFragmentEvent(event: RankingEventDetailFragment.RankingEventChangedEvent) {
        // Only JOIN adds the event, at the top of the event list; other changes to a ranking event
        // leave the list untouched.
        if (event.eventType == RankingEventDetailFragment.RankingEventChangedEvent.EventAction.JOIN) {
            eventAdapter.insertItem(0, RankingEventSelectionItem(event.eventInfo, uiEventBus))
            recyclerViewEvent.scrollToPosition(0)
            updateView()
        }
    }
}
