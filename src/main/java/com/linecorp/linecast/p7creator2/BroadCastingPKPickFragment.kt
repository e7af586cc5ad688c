/*
 * Lets a broadcaster set PK battle conditions (a reward type and a 5, 15 or 30 minute duration)
 * and then choose an opponent from streamers who are on air. The chosen conditions live in
 * companion fields: they are read from CreatorPrefs when the activity is created, written back
 * when the view is destroyed, and read by the nested list fragment when it posts its result. The
 * pick button logs the choice and hands PkDialogs a callback that swaps the settings panel for a
 * two-tab opponent list. The back handler swaps the list back out. Each tab loads streamers for
 * one user type, skips blocked ones, and on an item click posts a PickEvent to the default
 * EventBus.
 */
package com.linecorp.linecast.p7creator2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber
import com.linecorp.linecast.apiclient.p7model.PKProp
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamerView
import com.linecorp.linecast.apiclient.p7model.enums.PKAvailableUserType
import com.linecorp.linecast.apiclient.p7model.enums.PKRewardType
import com.linecorp.linecast.apiservice.PkService
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.p7chat.ViewerBlockListManager
import com.linecorp.linecast.p7creator.pk.CreatorPrefs
import com.linecorp.linecast.p7creator.pk.PkDialogs
import com.linecorp.linecast.ui.bottommenu.BackEventListener
import com.linecorp.linecast.ui.bottommenu.BottomMenuManager
import com.linecorp.linecast.ui.common.ItemLoadFragment
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.itemview.StreamerItem2
import com.linecorp.linecast.ui.common.pager.TabPagerAdapter
import com.linecorp.linecast.ui.common.pager.TabSelectionListeners
import com.linecorp.linecast.widget.ErrorView
import com.linecorp.live.R
import kotlinx.android.synthetic.main.fragment_broad_casting_pk_pick.*
import kotlinx.android.synthetic.main.fragment_broad_casting_pk_pick.view.*
import kotlinx.android.synthetic.main.fragment_broad_casting_pk_pick_items.error_text
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The optional BottomMenuManager is used only by the close button, and that button does nothing
 * when the manager is null. Being a BackEventListener lets the host first close the opponent list
 * before leaving the screen.
 */
class BroadCastingPKPickFragment(private val bottomMenuManager: BottomMenuManager? = null) : Fragment(), BackEventListener {
    companion object {
        const val TAG = "BroadCastingPKPickFragment"
        const val ARG_BROADCAST_FINISH_TIME = "arg.broadcastFinishTime"

        /**
         * In milliseconds: 300000, 900000 and 1800000. matchingDuration is compared against
         * exactly these values, so any other value matches none of the buttons or log labels.
         */
        private const val FIVE_MINUTE_MILLI = 5 * 60 * 1000L
        private const val FIFTEEN_MINUTE_MILLI = 3 * FIVE_MINUTE_MILLI
        private const val THIRTY_MINUTE_MILLI = 6 * FIVE_MINUTE_MILLI

        /**
         * These are companion fields, so they are shared by every instance and keep their values
         * for the whole process. PickListFragment reads them when a streamer is clicked.
         */
        var rewardType = PKRewardType.INDIVIDUAL
            private set
        /**
         * The default of 900000 ms equals FIFTEEN_MINUTE_MILLI, so with no saved preference the
         * 15-minute button starts checked.
         */
        var matchingDuration = 15 * 60 * 1000L
    }

    class PickEvent(val streamer: StreamerView, val rewardType: PKRewardType, val duration: Long)

    private var broadcastFinishTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both a missing argument bundle and a missing key give 0.
        broadcastFinishTime = arguments?.getLong(ARG_BROADCAST_FINISH_TIME) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_broad_casting_pk_pick, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadSetting()
        bindView()
    }

    override fun onDestroyView() {
        // Saving here means the next opening of this screen restores the last chosen duration and
        // reward type through loadSetting.
        CreatorPrefs.getInstance(context).pkMatchingCondition = PKProp(matchingDuration, rewardType)
        super.onDestroyView()
    }

    private fun bindView() {
        requireView().conditionCloseContatiner.setOnClickListener {
            bottomMenuManager?.handleBack()
        }

        // Each lambda keeps the two reward checkboxes mutually exclusive and updates the shared
        // rewardType. The click listeners below run the same lambdas, so the initial state and the
        // tap behaviour cannot drift apart.
        val checkWinnerTakesAll: () -> Unit = {
            requireView().winnerTaskAllCheckBox.isChecked = true
            requireView().individualCheckBox.isChecked = false
            rewardType = PKRewardType.WINNER
        }
        val checkIndividual: () -> Unit = {
            requireView().winnerTaskAllCheckBox.isChecked = false
            requireView().individualCheckBox.isChecked = true
            rewardType = PKRewardType.INDIVIDUAL
        }

        // For any other reward type neither lambda runs, and both checkboxes keep their layout
        // defaults.
        when(rewardType) {
            PKRewardType.WINNER -> checkWinnerTakesAll()
            PKRewardType.INDIVIDUAL -> checkIndividual()
            else -> {}
        }

        // Unknown durations fall back to the five-minute button being checked.
        val updateDurationChecks: () -> Unit = {
            when(matchingDuration) {
                FIVE_MINUTE_MILLI -> {
                    requireView().fiveMinBtn.isChecked = true
                    requireView().fifteenMinBtn.isChecked = false
                    requireView().thirtyMinBtn.isChecked = false
                }
                FIFTEEN_MINUTE_MILLI -> {
                    requireView().fiveMinBtn.isChecked = false
                    requireView().fifteenMinBtn.isChecked = true
                    requireView().thirtyMinBtn.isChecked = false
                }
                THIRTY_MINUTE_MILLI -> {
                    requireView().fiveMinBtn.isChecked = false
                    requireView().fifteenMinBtn.isChecked = false
                    requireView().thirtyMinBtn.isChecked = true
                }
                else -> {
                    requireView().fiveMinBtn.isChecked = true
                    requireView().fifteenMinBtn.isChecked = false
                    requireView().thirtyMinBtn.isChecked = false
                }
            }
        }
        updateDurationChecks()

        // The listener classes receive only the lambdas, so the lambdas' work of updating the
        // checks and the reward type is what a click applies.
        requireView().winnerTaskAllCheckBox.setOnClickListener(PickCallbackClickListener(checkWinnerTakesAll))
        requireView().individualCheckBox.setOnClickListener(PickCallbackSecondClickListener(checkIndividual))
        requireView().fiveMinBtn.setOnClickListener(ShortDurationClickListener(updateDurationChecks))
        requireView().fifteenMinBtn.setOnClickListener(MediumDurationClickListener(updateDurationChecks))
        requireView().thirtyMinBtn.setOnClickListener(LongDurationClickListener(updateDurationChecks))

        requireView().pickBtn.setOnClickListener {
            // Turns the current settings into a log label. For example, 900000 ms with INDIVIDUAL
            // gives "15m_KeepYourShare". An unmatched value is null, which the string template
            // writes as "null".
            val durationString = when(matchingDuration) {
                FIVE_MINUTE_MILLI -> "5m"
                FIFTEEN_MINUTE_MILLI -> "15m"
                THIRTY_MINUTE_MILLI -> "30m"
                else -> null
            }

            val rewardTypeString = when(rewardType) {
                PKRewardType.WINNER -> "WinnerTakesAll"
                PKRewardType.INDIVIDUAL -> "KeepYourShare"
                else -> null
            }

            LineCastApp.getEventTracker().logActionWithTarget("PK_Recorder", "Setting_Condition_Click", "${durationString}_${rewardTypeString}")

            // The settings panel is replaced by the opponent list only inside the Runnable handed
            // to PkDialogs, together with the broadcast finish time and the chosen duration.
            PkDialogs.showBattleTimeWarning(
                activity, broadcastFinishTime, matchingDuration,
                Runnable {
                    // The tabs are built only at this point, so the opponent lists do not load
                    // until the user confirms the conditions.
                    initTabView()
                    requireView().matchingContainer.visibility = View.GONE
                    requireView().listContainer.visibility = View.VISIBLE
                    requireView().title.text = getString(R.string.liveglobal_selectopponent_title_selectopponent)
                })

        }

        // The button labels come from one format string filled with the minute count.
        requireView().fiveMinBtn.text = getString(R.string.liveglobal_battlesettings_desc_duration, "5")
        requireView().fifteenMinBtn.text = getString(R.string.liveglobal_battlesettings_desc_duration, "15")
        requireView().thirtyMinBtn.text = getString(R.string.liveglobal_battlesettings_desc_duration, "30")
    }

    private fun initTabView() {
        val userTypeBundleFactory: (PKAvailableUserType) -> Bundle = { userType ->
            Bundle().apply { putSerializable(PickListFragment.ARG_PK_AVAILABLE_USER_TYPE, userType) }
        }

        val adapter = TabPagerAdapter(activity, childFragmentManager).apply {
            addTab(PickListFragment::class.java, userTypeBundleFactory(PKAvailableUserType.ALL), getString(R.string.liveglobal_selectopponent_tab_allstreamers))
            addTab(PickListFragment::class.java, userTypeBundleFactory(PKAvailableUserType.FOLLOWING), getString(R.string.settings_notifications_following))
        }

        // Both tabs use PickListFragment and differ only in the user-type argument.
        viewPager.adapter = adapter

        // With two tabs, a limit of 2 keeps both list fragments alive, so switching tabs does not
        // reload them.
        viewPager.offscreenPageLimit = 2
        // setupWithViewPager creates the tabs from the adapter, so the custom views set in the
        // loop below have to come after it.
        tabsLayout.setupWithViewPager(viewPager)
        viewPager.currentItem = 0
        // Added before the shared listeners, which TabLayout calls after it (last added first), so a
        // title takes the layout's dark-panel colours again after their light-screen restyle.
        tabsLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // tabTextColors is a state list, so applying it again picks the colour that matches
            // the tab's current selected state. Unselecting reuses the same step.
            override fun onTabSelected(tab: TabLayout.Tab) = (tab.customView as TextView).setTextColor(tabsLayout.tabTextColors)
            override fun onTabUnselected(tab: TabLayout.Tab) = onTabSelected(tab)
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        TabSelectionListeners.addTabListeners(tabsLayout)
        for (i in 0 until tabsLayout.tabCount) {
            // Each tab gets a TextView from the adapter with the layout's colour list, so custom
            // tabs are styled the same way as default ones.
            tabsLayout.getTabAt(i)?.customView = adapter.createTabView(i).also { (it as TextView).setTextColor(tabsLayout.tabTextColors) }
        }
    }

    private fun loadSetting() {
        // With nothing saved, the companion values stay as they are. A saved condition must have a
        // non-null reward type, because `!!` throws otherwise.
        CreatorPrefs.getInstance(context).pkMatchingCondition?.let {
            matchingDuration = it.duration
            rewardType = it.pkRewardType!!
        }
    }

    /**
     * Returns true when back is used up closing the opponent list, and false on the settings panel
     * so the caller can handle it.
     */
    override fun onBackEvent(): Boolean =
        if (requireView().listContainer.visibility == View.VISIBLE) {
            // Removes the shared listeners that initTabView added, so they do not pile up if the
            // tabs are built again.
            TabSelectionListeners.clearTabListeners(requireView().tabsLayout)
            requireView().listContainer.visibility = View.GONE
            requireView().matchingContainer.visibility = View.VISIBLE
            requireView().title.text = getString(R.string.liveglobal_battlesettings_title_battlesettings)
            true
        } else {
            false
        }

    /**
     * A nested class, not an inner one, so the pager can create it from its class and argument
     * bundle alone. Each instance lists streamers for one PKAvailableUserType.
     */
    class PickListFragment : ItemLoadFragment(), ErrorView.ReloadListener {
        companion object {
            const val ARG_PK_AVAILABLE_USER_TYPE = "ARG_PK_AVAILABLE_USER_TYPE"
        }

        private lateinit var pkAvailableUserType: PKAvailableUserType

        /**
         * A private bus for each list. It is handed to every StreamerItem2, so click events reach
         * only this fragment's listener.
         */
        private lateinit var uiEventBus: EventBus

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            uiEventBus = EventBus()
            // The argument is required, because the cast fails when it is missing.
            pkAvailableUserType = arguments?.getSerializable(ARG_PK_AVAILABLE_USER_TYPE) as PKAvailableUserType
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val view = super.onCreateView(inflater, container, savedInstanceState)
            // Registered with the view and unregistered in onDestroyView, so clicks are handled
            // only while the view exists.
            uiEventBus.register(uiEventListener)
            return view
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            // Loads only when empty, so a view built again while adapter items are kept shows them
            // without a new request.
            if (adapter.itemCount == 0) loadFirst()
            swipeRefreshLayout?.isEnabled = true
        }

        override fun onDestroyView() {
            uiEventBus.unregister(uiEventListener)
            super.onDestroyView()
        }

        private val uiEventListener = object {
            @Subscribe
            fun onPickItemEvent(event: StreamerItem2.StreamerClickEvent) {
                when(pkAvailableUserType) {
                    PKAvailableUserType.FOLLOWING ->     LineCastApp.getEventTracker().logActionWithTarget("PK_Recorder", "Setting_Opponent_Click", "Following")
                    PKAvailableUserType.ALL ->     LineCastApp.getEventTracker().logActionWithTarget("PK_Recorder", "Setting_Opponent_Click", "All")
                    else -> {}
                }
                // Sends the shared reward type and duration along with the chosen streamer, so
                // whoever handles the event gets the full condition.
                EventBus.getDefault().post(PickEvent(event.streamer, rewardType, matchingDuration))
            }
        }

        override fun loadFirst() {
            // Stops a reload tap or a refresh from starting a second request while one is still
            // running.
            if (isLoading) {
                return
            }
            isLoading = true

            // After an earlier error the refresh spinner is used instead of the full-screen
            // progress view.
            if (error_text.visibility != View.VISIBLE) {
                loadingViewChanger.showProgress()
            } else {
                setRefreshing(true)
            }

            // The enum name, "ALL" or "FOLLOWING", is the filter passed to the service.
            PkService.loadOnAirStreamers(pkAvailableUserType.name, object : LifecycleObservedApiSubscriber<ResultContainer<List<StreamerView>>>(this) {
                override fun onResult(result: ResultContainer<List<StreamerView>>) {
                    val apiResult = result
                    finishLoading()
                    val items = ArrayList<ItemView<*>>()
                    // A null result counts as an empty list, and streamers on the viewer block
                    // list are left out.
                    for (match in (apiResult.result as List<StreamerView>?).orEmpty()) {
                        if (!ViewerBlockListManager.getInstance().isBlocked(match.id))
                            items.add(StreamerItem2(match, uiEventBus))

                    }
                    adapter.setItems(items)
                    loadingViewChanger.showContent()
                    // The whole list comes back in one response, so paging is switched off and
                    // loadNext stays empty.
                    hasNext = false
                }

                override fun handleUnhandledError(e: Throwable) {
                    finishLoading()
                    // The error icon and message are mapped from the throwable, and the reload
                    // button leads back through onClickReloadButton to loadFirst.
                    loadingViewChanger.showError(ErrorMapper.iconForError(e), ErrorMapper.messageForError(e),
                        R.string.common_reload)
                }

                // Runs on both success and error, so the isLoading guard is cleared and the
                // spinner stops whichever way the request ends.
                private fun finishLoading() {
                    isLoading = false
                    setRefreshing(false)
                }
            })
        }

        override fun onClickReloadButton() {
            loadFirst()
        }

        override fun getLayoutId() = R.layout.fragment_broad_casting_pk_pick_items
        override fun loadNext() {}

        /**
         * The text resource returned to the base class for when no streamers are listed.
         */
        override fun getZeroTextResourceId() = R.string.liveglobal_selectopponent_desc_nostreamersonline
    }


}
