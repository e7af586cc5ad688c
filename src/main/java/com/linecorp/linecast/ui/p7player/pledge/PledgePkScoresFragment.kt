/*
 * Shows a user's PK score summary followed by a paged list of PK history entries, and opens a
 * selected opponent's live stream or page. A first load fetches the summary, and only when that
 * succeeds does it fetch the first history page. That page replaces the adapter contents with the
 * summary item, a heading, an empty marker when there are no entries, and the entries themselves.
 * Later pages come through loadNext and are appended, using the next cursor from the previous
 * response. A private EventBus carries item events alongside the default bus, and both are
 * registered for the life of the view.
 */
package com.linecorp.linecast.ui.p7player.pledge

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber
import com.linecorp.linecast.apiclient.p7model.PaginationContainer
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.UserOnAirView
import com.linecorp.linecast.apiclient.p7model.UserPKHistoryView
import com.linecorp.linecast.apiclient.p7model.UserPKScoreView
import com.linecorp.linecast.apiservice.PkService
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.PageNavigator
import com.linecorp.linecast.ui.common.ItemLoadFragment
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.itemview.PkScoresEmptyItemView
import com.linecorp.linecast.ui.common.listing.itemview.PkSummaryItemView
import com.linecorp.linecast.ui.common.listing.itemview.PledgePkScoreItemView
import com.linecorp.linecast.ui.common.listing.itemview.SimpleTextItem
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PledgePkScoresFragment : ItemLoadFragment() {
    private val logTag = PledgePkScoresFragment::class.simpleName

    private var userId: String? = null
    /**
     * Cursor from the last history response. Null requests the first page, and a null from the
     * server ends paging.
     */
    private var next: String? = null
    private val defaultPageSize = 10

    private lateinit var uiEventBus: EventBus
    /**
     * Built on every summary load, but only placed into the list on refresh pages.
     */
    private var pkSummary: ItemView<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        uiEventBus = EventBus()

        // Falls back to the signed-in session user when no argument is passed.
        userId = arguments?.getString("ARGS_OPTION") ?: LineCastApp.getSession().userId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Paired with the unregister calls in onDestroyView. EventBus throws if the same
        // subscriber registers twice, so a recreated view relies on that pairing.
        uiEventBus.register(this)
        EventBus.getDefault().register(this)

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initData()
    }

    override fun getLayoutId(): Int = R.layout.fragment_pledge_pk_score

    private fun initData() {
        loadPKSummary()
    }

    override fun loadFirst() {
        initData()
    }

    override fun loadNext() {
        loadHistoryData(false)
    }

    private fun loadPKSummary() {
        PkService.loadUserSummary(userId, object : LifecycleObservedApiSubscriber<ResultContainer<UserPKScoreView>>(this) {

            override fun onResult(result: ResultContainer<UserPKScoreView>?) {
                // A missing result becomes an all-zero summary instead of an error. The first
                // history page is requested only after the summary exists.
                pkSummary = PkSummaryItemView(result?.result ?: UserPKScoreView(0, 0, 0), uiEventBus)
                loadHistoryData(true)
            }

            override fun handleUnhandledError(e: Throwable?) {
                Logger.w(logTag, "getUserPKSummary error = " + e)
                // Clears the loading state and shows an error with a reload action, so no history
                // request is made.
                isLoading = false

                loadingViewChanger.hideProgress()
                setRefreshing(false)
                loadingViewChanger.showError(ErrorMapper.iconForError(e),
                        ErrorMapper.messageForError(e), R.string.common_reload)
            }
        })
    }


    private fun loadHistoryData(isRefreshing: Boolean) {
        // Ignores the call while a request is in flight, so repeated loadNext triggers don't fetch
        // the same cursor twice.
        if (isLoading || loadingViewChanger == null) {
            return
        }

        isLoading = true
        loadingViewChanger.showProgress()

        if (isRefreshing) {
            // Clearing the cursor makes this request start from the first page.
            next = null
            hasNext = false

            // The pull-to-refresh spinner is shown only when the list already has content.
            if (adapter.itemCount > 0) {
                this.setRefreshing(true)
            }
        }

        PkService.loadUserHistory(userId, next, defaultPageSize, object : LifecycleObservedApiSubscriber<ResultContainer<PaginationContainer<UserPKHistoryView>>>(this) {

            override fun onResult(result: ResultContainer<PaginationContainer<UserPKHistoryView>>?) {
                finishLoading()

                // Read before the items are built; hasNext below is derived from it.
                next = result?.result?.getNext()
                val items = ArrayList<ItemView<*>>()

                if (isRefreshing) {
                    pkSummary?.run { items.add(this) }
                }

                if(isRefreshing) {
                    val historyText = SimpleTextItem.create(getString(R.string.mychannel_score_history_win), null).apply {
                        blankVisible = true
                    }
                    historyText.textStyleChanger = object : SimpleTextItem.TextStyleChanger {
                        override fun changeTextStyle(textView: TextView) {
                            textView?.setTextColor(Color.BLACK)
                            textView?.textSize = 15f
                        }
                    }

                    items.add(historyText)
                    // The empty marker is added only on a refresh page, when data is null or
                    // empty.
                    if (result?.result?.data == null || result?.result?.data?.isEmpty() ?: true) {
                        items.add(PkScoresEmptyItemView())
                    }
                }

                result?.result?.data?.forEach {
                    items.add(PledgePkScoreItemView(it, recyclerApngManager, uiEventBus))
                }

                // A refresh replaces everything, including any old summary. Later pages append
                // after the existing entries.
                if (isRefreshing) {
                    adapter.items = items
                } else {
                    adapter.appendItems(items)
                }

                // For example, a response with next = "x" leaves hasNext true, and loadNext then
                // requests with "x". A null next stops further pages.
                hasNext = next != null
                loadingViewChanger.showContent()
            }

            override fun handleUnhandledError(e: Throwable?) {
                // The error path also clears isLoading, so a reload or later loadNext can run
                // again.
                finishLoading()

                loadingViewChanger.showError(ErrorMapper.iconForError(e),
                        ErrorMapper.messageForError(e), R.string.common_reload)

                Logger.w(logTag, "getUserPKHistory error = " + e)
            }


            private fun finishLoading() {
                isLoading = false
                loadingViewChanger.hideProgress()
                // Qualified because this runs inside the anonymous subscriber; it calls the
                // fragment's setRefreshing.
                this@PledgePkScoresFragment.setRefreshing(false)
            }
        })
    }

    override fun onDestroyView() {
        uiEventBus.unregister(this)
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe
    fun onPledgeListPKScoreItemEvent(event: PledgePkScoreItemView.OpponentSelectedEvent) {
        // On-air streamers are cast to UserOnAirView for playback. Others open their page by id,
        // which must be non-null here.
        if (event.streamer.onAir) {
            PageNavigator.playOnAirUser(activity, event.streamer as UserOnAirView?,
                    "Ranking")
        } else {
            PageNavigator.openStreamerPage(activity, event.streamer.id!!)
        }
    }
}
