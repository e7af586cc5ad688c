/*
 * Lets a broadcaster choose the battle's reward type and duration, then pick an opponent from tabs
 * of on-air streamers. The choices live in PKConfig: loadSetting fills it from CreatorPrefs before
 * bindView reads it to check the matching buttons, and onDestroyView writes it back. The pick
 * button moves from the settings panel to the list panel, and back-press or the close container
 * moves back again. Each tab is a PickListFragment that loads streamers once, hides blocked ones,
 * and posts a SelectedOpponentEvent on the default EventBus when a streamer is tapped.
 */
package com.linecorp.linecast.p7creator

import android.annotation.SuppressLint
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
import com.linecorp.linecast.ui.BackPressHandler
import com.linecorp.linecast.ui.common.ItemLoadFragment
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.itemview.StreamerItem2
import com.linecorp.linecast.ui.common.pager.TabPagerAdapter
import com.linecorp.linecast.ui.common.pager.TabSelectionListeners
import com.linecorp.linecast.widget.ErrorView
import com.linecorp.live.R
import kotlinx.android.synthetic.main.fragment_broad_casting_pk_pick.*
import kotlinx.android.synthetic.main.fragment_broad_casting_pk_pick_items.error_text
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

// The default value gives the no-argument constructor the system uses to re-create the
// fragment; a re-created one tells its parent, the invite dialog, to close.
class BroadCastingPKPickFragment(val listener: PickCloseListener? = null): Fragment(), BackPressHandler {
    companion object {
        const val TAG = "BroadCastingPKPickFragment"
        const val ARG_BROADCAST_FINISH_TIME = "arg.broadcastFinishTime"
    }

    interface PickCloseListener {
        fun onPickClose()
    }

    /**
     * The broadcast's finish time, passed to the battle-time warning; Bundle.getLong gives 0 when
     * the key is missing, and the elvis gives 0 when there are no arguments.
     */
    internal var broadcastFinishTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        broadcastFinishTime = arguments?.getLong(ARG_BROADCAST_FINISH_TIME) ?: 0L
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_broad_casting_pk_pick, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Must run before bindView, because bindView checks the buttons from whatever PKConfig
        // holds at that moment.
        loadSetting()
        bindView()
    }

    override fun onDestroyView() {
        // Runs on every view teardown, so the next opening starts from the last choice even if
        // nothing was picked.
        CreatorPrefs.getInstance(context).pkMatchingCondition = PKProp(
            PKConfig.durationMillis, PKConfig.rewardType
        )
        super.onDestroyView()
    }

    @SuppressLint("SetTextI18n")
    private fun bindView() {
        conditionCloseContatiner.setOnClickListener {
            // On the list panel this only goes back to the settings panel; the picker closes only
            // when the settings panel is already showing.
            if (!handleOnBackPressed()) {
                (listener ?: parentFragment as? PickCloseListener)?.onPickClose()
            }
        }

        // Both boxes are set explicitly because a tap toggles a box by itself; setting both keeps
        // exactly one of the two checked.
        fun selectWinnerAction() {
            winnerTaskAllCheckBox.isChecked = true
            individualCheckBox.isChecked = false
            PKConfig.rewardType = PKRewardType.WINNER
        }

        fun selectIndividualAction() {
            winnerTaskAllCheckBox.isChecked = false
            individualCheckBox.isChecked = true
            PKConfig.rewardType = PKRewardType.INDIVIDUAL
        }

        // Run once at bind time so the boxes match the loaded or current reward type.
        when(PKConfig.rewardType) {
            PKRewardType.WINNER -> selectWinnerAction()
            PKRewardType.INDIVIDUAL -> selectIndividualAction()
        }

        // Checks the button matching the stored duration; anything unknown falls back to five minutes
        fun selectDurationAction() {
            // Durations are in milliseconds: 300000 is 5 x 60 x 1000, 900000 is 15 minutes and
            // 1800000 is 30 minutes.
            when (PKConfig.durationMillis) {
                300000L -> {
                    fiveMinBtn.isChecked = true
                    fifteenMinBtn.isChecked = false
                    thirtyMinBtn.isChecked = false
                }
                900000L -> {
                    fiveMinBtn.isChecked = false
                    fifteenMinBtn.isChecked = true
                    thirtyMinBtn.isChecked = false
                }
                1800000L -> {
                    fiveMinBtn.isChecked = false
                    fifteenMinBtn.isChecked = false
                    thirtyMinBtn.isChecked = true
                }
                else -> {
                    fiveMinBtn.isChecked = true
                    fifteenMinBtn.isChecked = false
                    thirtyMinBtn.isChecked = false
                }
            }
        }

        selectDurationAction()

        // selectDurationAction only re-reads PKConfig.durationMillis; this method never writes the
        // duration, it only redraws the check marks from it.
        winnerTaskAllCheckBox.setOnClickListener(PickActionClickListener(::selectWinnerAction))
        individualCheckBox.setOnClickListener(PickActionClickListenerTwo(::selectIndividualAction))
        fiveMinBtn.setOnClickListener(DelayFiveMinuteClickListener(::selectDurationAction))
        fifteenMinBtn.setOnClickListener(DelayFifteenMinuteClickListener(::selectDurationAction))
        thirtyMinBtn.setOnClickListener(DelayThirtyMinuteClickListener(::selectDurationAction))

        pickBtn.setOnClickListener {
            // Builds the tracking label, for example 900000 with WINNER gives
            // "15m_WinnerTakesAll"; any other duration makes pkTime null, which the string
            // template writes as "null".
            val pkTime = when(PKConfig.durationMillis) {
                300000L -> "5m"
                900000L -> "15m"
                1800000L -> "30m"
                else -> null
            }

            val pkMode = when(PKConfig.rewardType) {
                PKRewardType.WINNER -> "WinnerTakesAll"
                PKRewardType.INDIVIDUAL -> "KeepYourShare"
                else -> null
            }
            LineCastApp.getEventTracker().logActionWithTarget("PK_Recorder", "Setting_Condition_Click", "${pkTime}_$pkMode")

            // The Runnable holds the switch to the opponent list, and PkDialogs decides whether it
            // runs; each run calls initTabView again and builds a new adapter.
            PkDialogs.showBattleTimeWarning(activity, broadcastFinishTime, PKConfig.durationMillis,
                Runnable {
                    initTabView()
                    matchingContainer.visibility = View.GONE
                    listContainer.visibility = View.VISIBLE
                    title.text = getString(R.string.liveglobal_selectopponent_title_selectopponent)
                }
            )
        }

        fiveMinBtn.text  = "${getString(R.string.liveglobal_battlesettings_desc_duration, "5")}"
        fifteenMinBtn.text  = "${getString(R.string.liveglobal_battlesettings_desc_duration, "15")}"
        thirtyMinBtn.text  = "${getString(R.string.liveglobal_battlesettings_desc_duration, "30")}"
    }

    @SuppressLint("InflateParams")
    private fun initTabView() {
        // Uses childFragmentManager so the tab fragments belong to this fragment and go away with
        // it.
        val adapter = TabPagerAdapter(activity, childFragmentManager)

        // The user type put here is read back in PickListFragment.onCreate and decides which
        // streamers that tab asks for.
        val bundleFor: (PKAvailableUserType) -> Bundle = { userType ->
            Bundle().apply { putSerializable(PickListFragment.ARG_PK_AVAILABLE_USER_TYPE, userType) }
        }

        with(adapter) {
            addTab(
                PickListFragment::class.java, bundleFor(PKAvailableUserType.ALL),
                getString(R.string.liveglobal_selectopponent_tab_allstreamers)
            )
            addTab(
                PickListFragment::class.java, bundleFor(PKAvailableUserType.FOLLOWING),
                getString(R.string.settings_notifications_following)
            )
        }

        viewPager.adapter = adapter
        // With only two tabs, a limit of 2 keeps both pages alive, so switching tabs does not
        // reload a list.
        viewPager.offscreenPageLimit = 2
        // setupWithViewPager builds the tabs from the adapter's titles; the loop below then swaps
        // in custom text views.
        tabsLayout.setupWithViewPager(viewPager)
        viewPager.currentItem = 0

        // Added before the shared listeners, which TabLayout calls after it (last added first), so a
        // title takes the layout's dark-panel colours again after their light-screen restyle.
        tabsLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = (tab.customView as TextView).setTextColor(tabsLayout.tabTextColors)
            override fun onTabUnselected(tab: TabLayout.Tab) = onTabSelected(tab)
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Paired with clearTabListeners in handleOnBackPressed, which removes these again when the
        // list panel is left.
        TabSelectionListeners.addTabListeners(tabsLayout)

        // Replaces each tab's default view with the adapter's text view and gives it the tab
        // colours at once, before any selection event fires.
        for (index in 0 until tabsLayout.tabCount) {
            tabsLayout.getTabAt(index)?.let {
                it.customView = adapter.createTabView(index).also { (it as TextView).setTextColor(tabsLayout.tabTextColors) }
            }
        }
    }

    private fun loadSetting() {
        val prop = CreatorPrefs.getInstance(context).pkMatchingCondition ?: return

        PKConfig.durationMillis = prop.duration
        // Nothing stored leaves PKConfig as it is; a stored condition without a reward type makes
        // the !! throw.
        PKConfig.rewardType = prop.pkRewardType!!
    }

    /**
     * Returns true only when the back press was used to leave the list panel, so the caller knows
     * not to close anything.
     */
    override fun handleOnBackPressed(): Boolean {
        if (listContainer.visibility == View.VISIBLE) {
            TabSelectionListeners.clearTabListeners(tabsLayout)
            listContainer.visibility   = View.GONE
            matchingContainer.visibility = View.VISIBLE
            title.text = getString(R.string.liveglobal_battlesettings_title_battlesettings)
            return true
        } else {
            return false
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    class PickListFragment : ItemLoadFragment(), ErrorView.ReloadListener {
        companion object {
            const val ARG_PK_AVAILABLE_USER_TYPE = "ARG_PK_AVAILABLE_USER_TYPE"
        }

        internal lateinit var pkAvailableUserType: PKAvailableUserType
        /**
         * A bus private to this tab, handed to each StreamerItem2, so a click reaches only the
         * listener of the tab that shows the item.
         */
        internal lateinit var uiEventBus: EventBus

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            uiEventBus = EventBus()
            // A missing argument makes this cast throw, so the fragment must be created with the
            // bundle from initTabView.
            pkAvailableUserType = arguments?.getSerializable(ARG_PK_AVAILABLE_USER_TYPE) as PKAvailableUserType
        }

        override fun getZeroTextResourceId(): Int {
            return R.string.liveglobal_selectopponent_desc_nostreamersonline
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val view = super.onCreateView(inflater, container, savedInstanceState)
            // Registration follows the view's life: made here and undone in onDestroyView.
            uiEventBus.register(uiEventListener)
            return view
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)
            // Loads only when the list is empty, so a re-created view keeps the items it already
            // has.
            if (adapter.itemCount == 0) {
                loadFirst()
            }
            swipeRefreshLayout?.isEnabled = true
        }

        override fun onDestroyView() {
            uiEventBus.unregister(uiEventListener)
            super.onDestroyView()
        }

        private val uiEventListener = object {
            @Subscribe
            fun onPickItemEvent(event: StreamerItem2.StreamerClickEvent) {
                // Tracking code per tab; with an unexpected type nothing is logged, but the event
                // is still posted.
                val accurSubjectCode: String? = when (pkAvailableUserType) {
                    PKAvailableUserType.ALL -> "All"
                    PKAvailableUserType.FOLLOWING -> "Following"
                    else -> null
                }

                accurSubjectCode?.let {
                    LineCastApp.getEventTracker().logActionWithTarget("PK_Recorder", "Setting_Opponent_Click", it)
                }

                // Posted on the default bus, not uiEventBus, so receivers outside this fragment
                // get it; it carries PKConfig's values at the moment of the tap.
                EventBus.getDefault().post(SelectedOpponentEvent(event.streamer, PKConfig.rewardType, PKConfig.durationMillis))
            }
        }

        override fun loadFirst() {
            // Guards against overlapping requests; both result paths clear the flag through
            // finishLoading.
            if (isLoading) return
            isLoading = true

            // The full progress view appears only when no error text is on screen; otherwise the
            // swipe-refresh spinner is used.
            if (error_text.visibility != View.VISIBLE) {
                loadingViewChanger.showProgress()
            } else {
                setRefreshing(true)
            }
            // The enum name goes to the request, "ALL" or "FOLLOWING".
            PkService.loadOnAirStreamers(pkAvailableUserType.name, object : LifecycleObservedApiSubscriber<ResultContainer<List<StreamerView>>>(this) {
                override fun onResult(c: ResultContainer<List<StreamerView>>) {
                    finishLoading()

                    val items = ArrayList<ItemView<*>>()
                    @Suppress("UNCHECKED_CAST")
                    val streamers = c.result as List<StreamerView>?
                    streamers?.forEach { if (!ViewerBlockListManager.getInstance().isBlocked(it.id)) { items.add(StreamerItem2(it, uiEventBus)) } }

                    this@PickListFragment.adapter.setItems(items)
                    loadingViewChanger.showContent()
                    // The whole list comes in one response, which is why loadNext does nothing.
                    hasNext = false
                }

                override fun handleUnhandledError(e: Throwable) {
                    finishLoading()
                    // The shown reload button leads to onClickReloadButton, which runs loadFirst
                    // again.
                    loadingViewChanger.showError(
                        ErrorMapper.iconForError(e),
                        ErrorMapper.messageForError(e), R.string.common_reload
                    )
                }

                private fun finishLoading() {
                    isLoading = false
                    setRefreshing(false)
                }
            })
        }

        override fun getLayoutId(): Int {
            return R.layout.fragment_broad_casting_pk_pick_items
        }

        override fun loadNext() {
            //No-op
        }

        override fun onClickReloadButton() {
            loadFirst()
        }
    }

    /**
     * Sent when an opponent is tapped, with the chosen reward type and duration in milliseconds;
     * the streamer may be null.
     */
    class SelectedOpponentEvent(val streamer: StreamerView?, val rewardType: PKRewardType, val duration: Long)
}
