/*
 * Shows the battle home list: a fetch from HomeService fills a ListingAdapter2 with best score
 * cards, one card per ongoing match, and guide cards when no match is running. Data loads once the
 * view is created, again on pull-to-refresh or the error view's reload button, and when the app
 * bar is revealed at least five minutes after the last success. Cards post their clicks to this
 * fragment's own EventBus, which is registered only between onResume and onPause, and the
 * @Subscribe handlers turn them into navigation. The APNG manager exists from onCreate to
 * onDestroy, and match cards need it.
 */
package com.linecorp.linecast.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber
import com.linecorp.linecast.apiclient.p7model.P7MainPkResponse
import com.linecorp.linecast.apiclient.p7model.P7Stream
import com.linecorp.linecast.apiservice.HomeService
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.NotificationBadgeManager
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.linecast.ui.PageNavigator
import com.linecorp.linecast.ui.common.LoadingViewChanger
import com.linecorp.linecast.ui.common.recycler.RecyclerViewRefreshController
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.ListingAdapter2
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager
import com.linecorp.linecast.ui.common.listing.itemview.PkBestScoreItem
import com.linecorp.linecast.ui.common.listing.itemview.PkGuideItem
import com.linecorp.linecast.ui.common.listing.itemview.PkMatchingItem
import com.linecorp.linecast.widget.ErrorView
import com.linecorp.linecast.widget.WorkAroundSwipeRefreshLayout
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PkFragment : P7BaseFragment(), SwipeRefreshLayout.OnRefreshListener, AppBarStateListener, ErrorView.ReloadListener {

    val adapter = ListingAdapter2()
    val recyclerViewRefreshController = RecyclerViewRefreshController()

    var loadingViewChanger = LoadingViewChanger()
    private var recyclerItemViewApngManager: RecyclerItemViewApngManager? = null
    var showGuideMessage = true
    val eventBus = EventBus()
    var isLoading = false
    var lastRefreshTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here rather than at field init because it needs the fragment's lifecycle.
        // createListItem dereferences it with !!, so results must not be turned into rows after
        // onDestroy.
        recyclerItemViewApngManager = RecyclerItemViewApngManager(lifecycle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pk, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rv = requireView().findViewById<RecyclerView>(ViewIds.Id.recycler_view)
        rv.adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.Id.recycler_view).layoutManager = LinearLayoutManager(context)

        // Lets LoadingViewChanger switch between progress, content and error views; passing this
        // makes the error view's reload button call onClickReloadButton.
        loadingViewChanger.bindViews(view, view.findViewById(R.id.swipe_layout), this)
        recyclerViewRefreshController.attach(
                requireView().findViewById<WorkAroundSwipeRefreshLayout>(ViewIds.Id.swipe_layout),
                requireView().findViewById<RecyclerView>(ViewIds.Id.recycler_view))

        requireView().findViewById<WorkAroundSwipeRefreshLayout>(ViewIds.Id.swipe_layout).setOnRefreshListener(this)
        // The first fetch starts as soon as the list and refresh wiring are in place.
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // This is a private EventBus handed to each card, not the default one, so only this
        // fragment's cards reach these handlers, and only while resumed.
        eventBus.register(this)
    }

    override fun onPause() {
        super.onPause()
        eventBus.unregister(this)
    }

    private fun loadData() {
        // Only one fetch runs at a time, so a pull, a reload tap and an app bar reveal arriving
        // together start a single request. Both result paths reset the flag in finishRefresh.
        if (isLoading) {
            return
        }
        isLoading = true
        // An empty list shows the full-screen progress view; otherwise the swipe spinner is turned
        // on, unless a pull gesture already shows it.
        if (adapter.itemCount == 0) {
            loadingViewChanger.showProgress()
        } else if (!requireView().findViewById<WorkAroundSwipeRefreshLayout>(ViewIds.Id.swipe_layout).isRefreshing) {
            setRefreshing(true)
        }
        HomeService.fetchPkMain(object : LifecycleObservedApiSubscriber<P7MainPkResponse>(this@PkFragment) {
            override fun onResult(response: P7MainPkResponse) {
                finishRefresh()
                // The response can arrive after the view is gone, so the view switch is skipped
                // then. The adapter still gets the new rows.
                if (view != null) {
                    loadingViewChanger.showContent()
                }
                adapter.items = createListItem(response.result)
                // Set only on success, so after a failure the next app bar reveal past five
                // minutes tries again.
                lastRefreshTime = System.currentTimeMillis()
            }

            private fun finishRefresh() {
                setRefreshing(false)
                isLoading = false
            }

            override fun handleUnhandledError(error: Throwable) {
                finishRefresh()
                if (view != null) {
                    // The error view's reload button leads back to loadData through
                    // onClickReloadButton.
                    loadingViewChanger.showError(
                            ErrorMapper.iconForError(error),
                            ErrorMapper.messageForError(error),
                            R.string.common_reload)
                }
            }
        })
    }

    private fun createListItem(data: List<P7MainPkResponse.PKItemContainer>?): ArrayList<ItemView<*>> {
        // Reset on every build so a match from an earlier response does not hide the guides. For
        // example, a response with one best game and no ongoing match gives one best score card
        // followed by the four guide cards.
        showGuideMessage = true
        val list = arrayListOf<ItemView<*>>()
        data?.forEach {
            if (it is P7MainPkResponse.PkBestGameContainer) {
                val data = it.data
                if (data != null) {
                    list.add(PkBestScoreItem(data, eventBus))
                }
            }
            if (it is P7MainPkResponse.PkOnGoingMatchContainer) {
                val data = it.data
                // An empty or null match list adds no cards and keeps the guides. Two matches give
                // two match cards and no guides.
                if (data != null && data.isNotEmpty()) {
                    data.forEach { data ->
                        list.add(PkMatchingItem(data, eventBus, recyclerItemViewApngManager!!))
                    }
                    showGuideMessage = false
                }
            }
        }
        // Guide cards are shown when there is no ongoing match
        if (list.size == 0 || showGuideMessage) {
            // The four guide cards are added in this fixed order, each with its own strings and
            // images.
            list.add(PkGuideItem(getString(R.string.liveglobal_battlehome_header_maythebestwin), getString(R.string.liveglobal_battlehome_header_challengesomeone), R.drawable.pk_home_tab_join_pk, 0, 1))
            list.add(PkGuideItem(getString(R.string.liveglobal_battlehome_header_receivebattlecrate), getString(R.string.liveglobal_battlehome_desc_usebattlecrate),
                    R.drawable.pk_home_tab_lucky_box, R.drawable.pk_home_bg_whatispk_02, 2))
            list.add(PkGuideItem(getString(R.string.liveglobal_battlehome_header_higherscorerwins), getString(R.string.liveglobal_battlehome_desc_higherscorerwins),
                    R.drawable.pk_home_tab_receive_more, 0, 3))
            list.add(PkGuideItem(getString(R.string.liveglobal_battlehome_header_takealltherubies), getString(R.string.liveglobal_battlehome_desc_settowinnertakesall),
                    R.drawable.pk_home_tab_more_rubies, R.drawable.pk_home_bg_whatispk_04, 4))
        }
        return list
    }

    protected fun setRefreshing(refreshing: Boolean) {
        val layout = view?.findViewById<WorkAroundSwipeRefreshLayout>(ViewIds.Id.swipe_layout)
        // Does nothing when the view is null, so callbacks that finish after onDestroyView leave
        // no trace.
        layout?.isRefreshing = refreshing
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the spinner and drops the listener so a pull on the destroyed layout no longer
        // calls back into this fragment.
        requireView().findViewById<WorkAroundSwipeRefreshLayout>(ViewIds.Id.swipe_layout).isRefreshing = false
        requireView().findViewById<WorkAroundSwipeRefreshLayout>(ViewIds.Id.swipe_layout).setOnRefreshListener(null)
        recyclerViewRefreshController.detach()
    }

    override fun onDestroy() {
        super.onDestroy()
        recyclerItemViewApngManager = null
    }

    override fun onRefresh() {
        loadData()
        // A manual refresh also refreshes the notification badges.
        NotificationBadgeManager.getInstance().refresh()
    }

    override fun onClickReloadButton() {
        loadData()
    }

    @Subscribe
    fun onClickLiveMatch(event: PkMatchingItem.PkStreamClickEvent?) {
        event?.run {
            // Starts playback at the tapped match's inviter stream. It passes every match's
            // inviter stream in list order, plus the inviter-to-invitee map so the player can pair
            // each stream.
            PageNavigator.playStreamList(activity, pkGame?.inviterStream?.streamId, getStreams(), getPkMap(), fromInvitee)
        }
    }

    private fun getPkMap(): HashMap<String, P7Stream> {
        return HashMap<String, P7Stream>().also {
            adapter.items.forEach { data ->
                    when (data) {
                        is PkMatchingItem -> {
                            // Keyed by inviter stream id, with the invitee stream as the value.
                            // Matches whose inviter has no stream id are left out, and rows other
                            // than match cards are ignored.
                            data.pkGame.inviterStream?.streamId?.let { id ->
                                it[id] = data.pkGame.inviteeStream as P7Stream
                            }
                        }
                        else -> {}
                    }
            }
        }
    }

    private fun getStreams(): ArrayList<P7Stream> {
        return ArrayList<P7Stream>().also {
            adapter.items.forEach { data ->
                when (data) {
                    is PkMatchingItem -> {
                        // One inviter stream per match card, in adapter order; best score and
                        // guide rows add nothing.
                        it.add(data.pkGame.inviterStream as P7Stream)
                    }
                    else -> {}
                }
            }
        }
    }

    @Subscribe
    fun onClickLiveMatch(event: PkBestScoreItem.PkBestScoreClick?) {
        event?.let {
            // A best score tap opens the streamer page for the data the card posted.
            PageNavigator.openStreamerPage(activity, it.data)
        }
    }

    override fun onStateChanged(state: AppBarStateListener.AppBarState) {
        // Only a reveal can trigger a refresh; the other app bar states are ignored.
        if (state === AppBarStateListener.AppBarState.REVEALED) {
            refreshIfNecessary()
        }
    }

    private fun refreshIfNecessary() {
        // 5 * 60 * 1000 is 300000 ms, or five minutes. With the last success at 10:00, a reveal at
        // 10:04 does nothing and one at 10:06 refreshes. lastRefreshTime starts at 0, so a reveal
        // before any success always refreshes, and the isLoading guard drops it if a fetch is
        // already running.
        if (System.currentTimeMillis() - lastRefreshTime > 5 * 60 * 1000) {
            onRefresh()
        }
    }
}
