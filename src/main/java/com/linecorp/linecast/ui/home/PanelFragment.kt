/*
 * Shows live audio streams as a hot banner followed by normal stream rows, with an All/Debate
 * filter tab row between them. loadData fetches in the view model's coroutine scope, and its
 * callback passes the containers to setData, which rebuilds the adapter list, the playlists, the
 * position maps and the per-tab item cache. Item and tab clicks come back through a private
 * EventBus that is registered only between onResume and onPause; they drive analytics, playback
 * and tab swapping. Pull-to-refresh, the error reload button, resume and app-bar reveal all go
 * through loadData, and the last two first check that the data is stale.
 */
package com.linecorp.linecast.ui.home

import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.ViewIds.recycler_view
import com.linecorp.linecast.ViewIds.swipe_layout
import com.linecorp.linecast.apiclient.p7model.MultiAudioStreamView
import com.linecorp.linecast.apiclient.p7model.P7MainRadioResponse
import com.linecorp.linecast.apiclient.p7model.P7Stream
import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioTalkType
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.p7chat.ViewerBlockListManager
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.linecast.ui.PageNavigator
import com.linecorp.linecast.ui.common.LoadingViewChanger
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.recycler.RecyclerViewRefreshController
import com.linecorp.linecast.ui.common.listing.ItemView as RecyclerItemView
import com.linecorp.linecast.ui.common.listing.ListingAdapter2
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager
import com.linecorp.linecast.ui.common.listing.itemview.EmptyViewItem
import com.linecorp.linecast.ui.common.listing.itemview.PanelFilterTabItem as FilterTabItem2
import com.linecorp.linecast.ui.common.listing.itemview.HorizontalRecyclerItem
import com.linecorp.linecast.ui.home.radio.HomeViewModel
import com.linecorp.linecast.ui.home.radio.RadioFetchCoroutine
import com.linecorp.linecast.ui.home.radio.RadioHotBannerAdapter
import com.linecorp.linecast.ui.home.radio.RadioNormalItem
import com.linecorp.linecast.util.FragmentUtils
import com.linecorp.linecast.widget.ErrorView
import com.linecorp.linecast.widget.WorkAroundSwipeRefreshLayout
import com.linecorp.live.R
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PanelFragment : P7BaseFragment(),
        SwipeRefreshLayout.OnRefreshListener,
        AppBarStateListener,
        ErrorView.ReloadListener {

    /**
     * Each name serves as a tab filterId and as a tabDataHashMap key, and the DEBATE name is also
     * compared against a stream's talkType string.
     */
    enum class PanelTab {
        ALL, DEBATE
    }

    /**
     * Set when a fetch starts and cleared in its callback, so loadData ignores calls that arrive
     * while a fetch is in flight.
     */
    internal var isLoading: Boolean = false
    /**
     * Key of the tab that setData shows as selected after each load; it stays ALL unless the
     * fragment arguments ask for tab index 1.
     */
    private var defaultTab: String = PanelTab.ALL.name
    lateinit var emptyViewItem: EmptyViewItem
    /**
     * Time in epoch milliseconds of the last finished fetch, whether it succeeded or failed. It
     * starts at 0, so the first staleness check always finds the data stale.
     */
    internal var lastRefreshTime: Long = 0L

    private lateinit var recyclerItemViewApngManager: RecyclerItemViewApngManager

    private val recyclerViewRefreshController: RecyclerViewRefreshController = RecyclerViewRefreshController()
    internal var loadingViewChanger: LoadingViewChanger = LoadingViewChanger()

    private val adapter = ListingAdapter2()
    /**
     * A private bus instance rather than the default one, so click events from items built here
     * reach only this fragment's subscribers.
     */
    private val eventBus = EventBus()

    /**
     * Playlists handed to PageNavigator.playStream; setData clears both and refills them from the
     * unblocked streams.
     */
    private val allRadios = ArrayList<P7Stream>()
    private val debateRadios = ArrayList<P7Stream>()

    /**
     * Maps a streamId to its 1-based position in the server list, used in click analytics. The
     * position comes from the unfiltered index, so blocked entries still count: if the 2nd of 3
     * streams is blocked, the 3rd keeps position 3.
     */
    private val hotRadios = HashMap<String, Int>()
    private val normalRadios = HashMap<String, Int>()

    /**
     * Holds the normal-stream items under the ALL and DEBATE keys, plus the tab row under "Tab".
     * The nullable key type lets it be looked up directly with currentTabItem?.filterId.
     */
    private val tabDataHashMap: HashMap<String?, Collection<RecyclerItemView<*>>> = HashMap()

    /**
     * The tab item currently marked selected; it stays null until addTabItems runs after a load
     * that found at least one stream.
     */
    private var currentTabItem: FilterTabItem2? = null


    private lateinit var radioViewModel: HomeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt falls back to -1 when the key is missing, so only an explicit 1 selects the
        // Debate tab.
        if (arguments?.getInt("selected_tab_index", -1) == 1) {
            defaultTab = PanelTab.DEBATE.name
        }
        // Created here because it needs the fragment lifecycle, and setData hands it to every
        // banner and row item it builds.
        recyclerItemViewApngManager = RecyclerItemViewApngManager(lifecycle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_panel, container, false)
        // Scoped to this fragment, so a fetch launched in its viewModelScope is cancelled when the
        // view model is cleared.
        radioViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(recycler_view).adapter = adapter
        requireView().findViewById<RecyclerView>(recycler_view).layoutManager = LinearLayoutManager(context)

        recyclerViewRefreshController.attach(
            requireView().findViewById(swipe_layout),
            requireView().findViewById(recycler_view)
        )
        requireView().findViewById<WorkAroundSwipeRefreshLayout>(swipe_layout).setOnRefreshListener(this)

        // Shared by setData and onClickTabEvent as the placeholder for an empty tab; its text is
        // swapped later depending on the tab.
        emptyViewItem = EmptyViewItem.create(getString(R.string.liveglobal_audiobroadcasthome_desc_nostreamsinprogress))
        emptyViewItem.height = UiUtil.dipToPixelsInt(115)


        // Passing this as the listener routes the error view's reload button to
        // onClickReloadButton.
        loadingViewChanger.bindViews(view, view.findViewById(R.id.swipe_layout), this)

        recyclerViewRefreshController.attach(
            requireView().findViewById(swipe_layout),
            requireView().findViewById(recycler_view)
        )

        // The onResume that follows calls refreshIfNecessary, which sees lastRefreshTime still at
        // 0 and calls loadData, but the isLoading guard makes that call return at once.
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // Because the bus is unregistered in onPause, clicks posted while the fragment is paused
        // have no subscriber here.
        eventBus.register(this)
        if (defaultTab == PanelTab.ALL.name) {
            emptyViewItem.setText(getString(R.string.liveglobal_audiobroadcasthome_desc_nostreamsinprogress))
        } else if (defaultTab == PanelTab.DEBATE.name) {
            emptyViewItem.setText(getString(R.string.liveglobal_search_desc_nostreamsfound))
        }
        refreshIfNecessary()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Logs the selected tab again each time the fragment becomes visible to the user; before
        // the first tab row is built there is nothing to log.
        if (isVisibleToUser) currentTabItem?.let { sendCurrentTabEvent(it) }
    }

    override fun onPause() {
        super.onPause()
        eventBus.unregister(this)
    }

    private fun loadData() {

        if (isLoading) {
            return
        }
        this@PanelFragment.isLoading = true

        // A full-screen progress view appears only while the list is empty. Otherwise the swipe
        // indicator is shown, unless the user's own pull has already turned it on.
        if (adapter.itemCount == 0) {
            loadingViewChanger.showProgress()
        } else if (!requireView().findViewById<WorkAroundSwipeRefreshLayout>(swipe_layout).isRefreshing) {
            this@PanelFragment.setRefreshing(true)
        }

        // The refresh indicator and isLoading are reset before the alive check, so a fetch that
        // finishes after the fragment is gone still unblocks later loads. A success whose response
        // or result is null leaves the screen as it was.
        val onLoadRadioList : (Result<Any?>) -> Unit = {
            result ->
            lastRefreshTime = System.currentTimeMillis()
            setRefreshing(false)
            this@PanelFragment.isLoading = false
            if (FragmentUtils.isAlive(this)) {
                if (result.isSuccess) {
                    // The callback's type is Result<Any?>, so the payload has to be cast back to
                    // the response type here.
                    val data = result.getOrNull() as P7MainRadioResponse?
                    data?.result?.let { list->
                        if (view != null) {
                            loadingViewChanger.showContent()
                        }
                        setData(list)
                    }
                } else if (result.isFailure) {
                    // Icon and message are derived from the thrown exception, and the button label
                    // is the common reload string.
                    loadingViewChanger.showError(
                        ErrorMapper.iconForError(result.exceptionOrNull()),
                        ErrorMapper.messageForError(result.exceptionOrNull()),
                        R.string.common_reload
                    )
                }
            }
        }

        radioViewModel.viewModelScope.launch(
            block = RadioFetchCoroutine(onLoadRadioList)
        )
    }

    private fun setRefreshing(refreshing: Boolean) {
        // Uses the nullable view because the fetch callback can arrive after the view has been
        // destroyed.
        view?.findViewById<WorkAroundSwipeRefreshLayout>(swipe_layout)?.isRefreshing = refreshing
    }

    /**
     * Builds the list in container order: the banner for a hot container, then the tab row once
     * all containers are read, then the selected tab's rows or the empty item. For example, a hot
     * container with three streams, one of them blocked, yields a banner of two.
     */
    private fun setData(containers: List<P7MainRadioResponse.RadioItemContainer>) {

        this@PanelFragment.allRadios.clear()
        this@PanelFragment.debateRadios.clear()
        val headerItems = ArrayList<RecyclerItemView<*>>()
        this@PanelFragment.tabDataHashMap.clear()
        for (container in containers) {
            if (container is P7MainRadioResponse.RadioHotMultiAudioContainer) {
                val multiAudioStreams = ArrayList<MultiAudioStreamView>()
                container.data?.let { results ->
                    hotRadios.clear()
                    for ((index, result ) in results.withIndex()) {
                        // The non-null assertions mean every entry must carry a streamView with a
                        // streamer, or setData throws.
                        if (!ViewerBlockListManager.getInstance().isBlocked(result.streamView!!.streamer!!.id)) {
                            multiAudioStreams.add(result)
                            this@PanelFragment.allRadios.add(result.streamView as P7Stream)

                            // Hot streams are matched against MultiAudioTalkType.DEBATE, while
                            // normal streams are matched against PanelTab.DEBATE; both compare the
                            // talkType string.
                            if (result.streamView?.talkType == MultiAudioTalkType.DEBATE.name) {
                                this@PanelFragment.debateRadios.add(result.streamView as P7Stream)
                            }

                            hotRadios[result.streamView!!.streamId!!] = index + 1
                        }
                    }
                    // The banner is added only when at least one hot stream survives the block
                    // filter.
                    if (multiAudioStreams.isNotEmpty()) {
                        headerItems.add(RadioHotBannerAdapter(multiAudioStreams, eventBus, recyclerItemViewApngManager))
                    }
                }
            } else if (container is P7MainRadioResponse.RadioNormalAudioContainer) {
                // Fresh lists are made for each normal container and stored under the ALL and
                // DEBATE keys even when its data is null, so with several normal containers the
                // last one decides the tab contents.
                val allChange = ArrayList<RecyclerItemView<*>>()
                val debateChange = ArrayList<RecyclerItemView<*>>()
                container.data?.let { results ->
                    normalRadios.clear()
                    for ((index, result ) in results.withIndex()) {
                        if (!ViewerBlockListManager.getInstance().isBlocked(result.streamView!!.streamer!!.id)){
                            if (result.streamView!!.talkType == PanelTab.DEBATE.name) {
                                debateChange.add(RadioNormalItem(result, eventBus, recyclerItemViewApngManager))
                                this@PanelFragment.debateRadios.add(result.streamView as P7Stream)
                            }
                            // Every unblocked normal stream goes into ALL, and a debate stream
                            // also goes into DEBATE.
                            allChange.add(RadioNormalItem(result, eventBus, recyclerItemViewApngManager))
                            this@PanelFragment.allRadios.add(result.streamView as P7Stream)

                            normalRadios[result.streamView!!.streamId!!] = index+1
                        }
                    }
                }
                this@PanelFragment.tabDataHashMap[PanelTab.ALL.name] = allChange
                this@PanelFragment.tabDataHashMap[PanelTab.DEBATE.name] = debateChange
            }
        }

        // The tab row is shown only when at least one unblocked hot or normal stream was found.
        if (hotRadios.size != 0 || normalRadios.size !=0) {
            addTabItems(defaultTab, headerItems)
        }

        // The selected tab's cached rows are appended only when they are present and non-empty;
        // otherwise the empty placeholder takes their place.
        if (tabDataHashMap.isNotEmpty() && tabDataHashMap[defaultTab] != null
                && !(tabDataHashMap[defaultTab]?.size == 0)) {
            tabDataHashMap[defaultTab]?.let { headerItems.addAll(it) }
        } else {
            headerItems.add(emptyViewItem)
        }
        if (headerItems.size == 0) {
            headerItems.add(emptyViewItem)
        }
        adapter.setItems(headerItems)
    }

    override fun onRefresh() {
        loadData()
    }

    override fun onClickReloadButton() {
        loadData()
    }

    override fun onStateChanged(appBarState: AppBarStateListener.AppBarState) {
        if (appBarState == AppBarStateListener.AppBarState.REVEALED) {
            refreshIfNecessary()
        }
    }

    /**
     * The defaultTab parameter shadows the field. The tab whose filterId matches it is marked
     * selected and becomes currentTabItem, which click handling reads later.
     */
    private fun addTabItems(defaultTab : String, headerItems : ArrayList<RecyclerItemView<*>> ) {
        val tabList = ArrayList<RecyclerItemView<*>>()
        tabList.add(FilterTabItem2(getString(R.string.liveglobal_search_tab_panelall),
            PanelTab.ALL.name, eventBus))
        tabList.add(FilterTabItem2(getString(R.string.liveglobal_search_desc_debatebadge),
            PanelTab.DEBATE.name, eventBus))
        tabList.forEach {
            if (it is FilterTabItem2) {
                if (it.filterId ==  defaultTab) {
                    it.selected = true
                    currentTabItem = it
                }
            }
        }

        val tabItems = ArrayList<RecyclerItemView<*>>()
        val tabItem = HorizontalRecyclerItem(tabList)
        tabItem.enlargePadding()
        tabItems.add(tabItem)
        // Stored under "Tab", a key no filterId uses, so tab switching never removes the tab row.
        tabDataHashMap["Tab"] = tabItems
        headerItems.add(tabItem)
    }

    // Reloads when the data is older than five minutes or the block list changed since the last load.
    private fun refreshIfNecessary() {
        // 5 * 60 * 1000 = 300000 ms. A resume 299 seconds after a load skips this branch, while
        // one at 301 seconds reloads.
        if (System.currentTimeMillis() - lastRefreshTime > 5 * 60 * 1000) {
            loadData()
        } else if (lastRefreshTime < ViewerBlockListManager.getInstance().getLastUpdateTime()) {
            loadData()
        }
    }

    @Subscribe
    fun onClickLiveMatch(e: RadioNormalItem.RadioItemClickEvent?) {
        // The analytics category is built from the click source and position. A hot click gives
        // "Hot_Debate_N" or "Hot_Panel_N". A row click gives "All_" or "Debate_" by the current
        // tab's label, then "Debate_N" or "Panel_N"; for example, a debate row at position 4
        // clicked in the Debate tab gives "Debate_Debate_4".
        e?.let {
            var category = "All_"
            // Hot-banner clicks are recognised by comparing the event's talkType with this exact
            // literal string.
            if (e.talkType == "RadioHotItem::class.java") {
                category = (if (e.audioStream.streamView!!.talkType != null && e.audioStream.streamView!!.talkType == PanelTab.DEBATE.name){
                    "Hot_Debate_" } else {"Hot_Panel_"} ) + hotRadios[e.audioStream.streamView!!.streamId!!]

            } else {
                if (currentTabItem?.tabName != getString(R.string.liveglobal_search_tab_panelall))
                    category = "Debate_"
                category += if(e.audioStream.streamView!!.talkType!= null && e.audioStream.streamView!!.talkType == PanelTab.DEBATE.name){
                    "Debate_" + normalRadios[e.audioStream.streamView!!.streamId!!]
                } else {"Panel_" + normalRadios[e.audioStream.streamView!!.streamId!!] }
            }

            LineCastApp.getEventTracker().logActionWithAndroidPairs(
                "Audio",
                "AudioStream_Click",
                category,
                Pair(1, e.audioStream.streamView!!.streamId),
                Pair(2, e.audioStream.streamView!!.streamer!!.id ))
            // The debate playlist is used only when a normal debate row is clicked while the
            // Debate tab is selected; every other click plays from the full list.
            if (e.talkType != "RadioHotItem::class.java" && currentTabItem?.filterId ==
                    PanelTab.DEBATE.name &&
                    e.audioStream.streamView!!.talkType ==  MultiAudioTalkType.DEBATE.name ) {
                PageNavigator.playStream(activity, debateRadios, e.audioStream.streamView, null)
            } else {
                PageNavigator.playStream(activity, allRadios, e.audioStream.streamView, null)
            }
        }
    }

    @Subscribe
    fun onClickTabEvent(e: FilterTabItem2.TabClickEvent?) {
        e?.let {
            // Clicking the tab that is already selected does nothing, so the same rows are never
            // appended twice.
            if(e.tab.selected) return
            val category = if (e.tab.tabName == getString(R.string.liveglobal_search_tab_panelall)) {
                emptyViewItem.setText(getString(R.string.liveglobal_audiobroadcasthome_desc_nostreamsinprogress))
                "All"
            } else {
                emptyViewItem.setText(getString(R.string.liveglobal_search_desc_nostreamsfound))
                "Debate"
            }

            LineCastApp.getEventTracker().logActionWithTarget(
                "Audio",
                "Filter_Tab",
                category)

            // The list returned by adapter.items is edited in place: the placeholder and the
            // previous tab's rows come out, then the new tab's rows or the placeholder go in, and
            // one full notify redraws it all.
            val items : MutableList<RecyclerItemView<*>> = adapter.items
            items.remove(emptyViewItem)
            currentTabItem?.selected = false
            val lastData = tabDataHashMap[currentTabItem?.filterId]
            // The previous rows are removed only when every one of them is still in the list.
            if (lastData != null && adapter.items.containsAll(lastData)) {
                adapter.items.removeAll(lastData)
            }

            currentTabItem = e.tab
            currentTabItem?.selected = true
            if (tabDataHashMap[currentTabItem?.filterId] != null
                    && !(tabDataHashMap[currentTabItem?.filterId]?.size == 0)) {
                adapter.items.addAll(tabDataHashMap[currentTabItem?.filterId]!!)
            } else {
                adapter.items.add(emptyViewItem)
            }
            adapter.notifyDataSetChanged()
        }
    }

    fun sendCurrentTabEvent(tabItem: FilterTabItem2) {
        // The tab is classified by comparing its label with the All tab's label, not by filterId.
        val category = if (tabItem.tabName == getString(R.string.liveglobal_search_tab_panelall)) {
            "All"
        } else {
            "Debate"
        }

        LineCastApp.getEventTracker().logActionWithTarget(
            "Audio",
            "Filter_Tab",
            category)
    }
}
