/*
 * Lists the streamers the user follows as a paged, pull-to-refresh list from which a
 * direct-message chat can be opened. The fragment asks the activity-scoped StreamerSearchViewModel
 * to load pages. It observes that model's followingResults, followingPage and hasResults to fill
 * the adapter, report loaded pages and drive the refresh spinner. operateFollowingStreamerData
 * turns each StreamerFollowingView into a SearchStreamerItem2, and the click callbacks later read
 * the ids back out of those items. onCreateView must set the view model, adapter and swipe layout
 * before onResume or any callback starts a load.
 */
package com.linecorp.linecast.ui.dm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.linecorp.linecast.apiclient.p7model.PaginationContainer
import com.linecorp.linecast.apiclient.p7model.StreamerFollowingView
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy
import com.linecorp.linecast.databinding.DmListBinding
import com.linecorp.linecast.ui.PageNavigator
import com.linecorp.linecast.ui.common.recycler.RecyclerViewRefreshController
import com.linecorp.linecast.ui.common.listing.ListItem
import com.linecorp.linecast.ui.common.listing.ListingAdapter
import com.linecorp.linecast.ui.dm.callback.ChatListEventListener
import com.linecorp.linecast.ui.dm.callback.RetryListener
import com.linecorp.linecast.ui.dm.callback.SearchEventListener
import com.linecorp.linecast.ui.dm.chatlist.SearchStreamerItem2
import com.linecorp.linecast.ui.dm.chatlist.SearchTitleItem
import com.linecorp.linecast.ui.dm.chatlist.StreamerSearchViewModel
import com.linecorp.live.R

class DMNewMessageFollowingFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, ChatListEventListener,
    SearchEventListener, RetryListener{

    /**
     * Number of items before the end of the list at which the scroll listener fetches the next
     * page.
     */
    val THREAT_SHOT = 5
    var layoutManager: LinearLayoutManager? = null
    lateinit var followingAdapter: ListingAdapter
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    val recyclerViewRefreshController = RecyclerViewRefreshController()
    lateinit var dMNewMessageActivityViewModel: StreamerSearchViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dm_new_message_following_fragment, container, false)
        val binding: DmListBinding? = DataBindingUtil.bind(view)
        // Scoped to the activity, so this model instance is shared with the activity and any other
        // fragment of it that asks for the same class.
        dMNewMessageActivityViewModel = ViewModelProviders.of(activity!!).get(StreamerSearchViewModel::class.java)
        // A null result empties the list and shows the empty state. Otherwise the whole list is
        // rebuilt from the full result, not appended.
        dMNewMessageActivityViewModel.followingResults.observe(viewLifecycleOwner, Observer { t ->
            val followingResults = t as ArrayList<StreamerFollowingView>?
            if (followingResults == null) {
                dMNewMessageActivityViewModel.emptyVisible.set(true)
                followingAdapter.clearItems()
            } else {
                dMNewMessageActivityViewModel.emptyVisible.set(false)
                followingAdapter.setItems(operateFollowingStreamerData(followingResults))
            }
        })
        // Page bookkeeping is skipped while the search page is showing. Otherwise a null page
        // would throw on the non-null assertion.
        dMNewMessageActivityViewModel.followingPage.observe(viewLifecycleOwner, Observer { t ->
            val total = t as PaginationContainer<StreamerFollowingView>?
            if (dMNewMessageActivityViewModel.pageState.value != StreamerSearchViewModel.Page.SearchPage) {
                dMNewMessageActivityViewModel.onPageLoaded(total!!)
            }
        })
        // The hasResults value is passed straight to the swipe layout, so true shows the refresh
        // spinner and false hides it.
        dMNewMessageActivityViewModel.hasResults.observe(viewLifecycleOwner, Observer { t ->
            val hasResults = t as Boolean
            setRefreshing(hasResults)
        })
        layoutManager = LinearLayoutManager(context)
        followingAdapter = ListingAdapter(context!!)
        // Row clicks come back to itemEvent and itemChatEvent below.
        followingAdapter.listener = this
        binding?.let {
            it.setHeaderState(dMNewMessageActivityViewModel.followingHolder)
            it.setFilterState(this)
            it.setListingState(followingAdapter)
            it.setListState(dMNewMessageActivityViewModel)
            it.setSearchHandler(this)
            val recyclerView: RecyclerView = it.recyclerView
            swipeRefreshLayout = it.swipeLayout
            swipeRefreshLayout.setOnRefreshListener(this)
            recyclerViewRefreshController.attach(swipeRefreshLayout, recyclerView)
            swipeRefreshLayout.isEnabled = true
            recyclerView.layoutManager = layoutManager
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Load the next page once the list is scrolled close to its end
                    layoutManager?.let {
                        // The next page is requested when the last visible position equals
                        // itemCount minus 5 or the final index. With 20 items, that is at position
                        // 15 or 19.
                        if (it.itemCount - THREAT_SHOT == it.findLastVisibleItemPosition()
                            || it.itemCount == it.findLastVisibleItemPosition() + 1) {
                            loadNext()
                        }
                    }
                }
            })
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Reloads the first page on every resume, not only the first one.
        loadFirst(false)
    }

    fun operateFollowingStreamerData(streamerFollowingList: List<StreamerFollowingView>): List<ListItem> {

        val list = ArrayList<ListItem>()
        // Zero-based index of the last streamer. It is used to pin only the final row.
        val onAirUserFollowingListSize = streamerFollowingList.size - 1
        var index = 0
        for (streamerFollowing in streamerFollowingList) {
            index++;
            val searchItem = SearchStreamerItem2()
            searchItem.statusText.set(streamerFollowing.followingCount.toString())
            searchItem.title.set(streamerFollowing.name)
            searchItem.followerCount.set(streamerFollowing.streamerLevel)
            // The streamer id is kept in imageUrl. itemEvent and itemChatEvent read it back from
            // there to open the streamer page or the chat.
            searchItem.imageUrl.set(streamerFollowing.id)
            // The on-air stream id is kept in badgeText, which itemEvent uses to start playback.
            searchItem.badgeText.set(streamerFollowing.onAirStreamProp?.onAirStreamId)
            searchItem.subtitle.set(streamerFollowing.profileImageUrl)
            searchItem.selected.set(streamerFollowing.isCelebrity)
            searchItem.live.set(streamerFollowing.onAir)
            searchItem.liveMode.set(streamerFollowing.onAirStreamProp?.liveMode)
            searchItem.apngManager.set(dMNewMessageActivityViewModel.apngManager)
            searchItem.following.set(false)
            searchItem.enabled.set(false)
            // A row is marked muted only when the current stream's access policy is PRIVATE.
            searchItem.muted.set(streamerFollowing.onAirStreamProp?.accessPolicy == AccessPolicy.PRIVATE)
            searchItem.verified.set(false)
            // The index has already been incremented, so index - 1 is the zero-based position.
            // With 3 streamers, only the third row (index 3, 3 - 1 = 2) is pinned.
            searchItem.pinned.set(onAirUserFollowingListSize == index - 1)
            list.add(searchItem)
        }
        val header = SearchTitleItem()
        header.titleText.set(getString(R.string.settings_notifications_following))
        // The title header goes in at position 0 after the loop, so streamer rows start at adapter
        // position 1. The header is added even when the input list is empty.
        list.add(0, header)
        return list
    }

    /**
     * The second argument true marks a first-page load. retry is true only when called from
     * retryEvent.
     */
    fun loadFirst(retry: Boolean) {
        dMNewMessageActivityViewModel.loadFollowingList(retry, true)
    }

    /**
     * Same load with false flags, used by the scroll listener to fetch the next page.
     */
    fun loadNext() {
        dMNewMessageActivityViewModel.loadFollowingList(false, false)
    }

    override fun retryEvent(view: View) {
        loadFirst(true)
    }

    override fun searchBarEvent(view: View) {
        // Only switches from the following page to the search page. Any other page state is left
        // unchanged.
        if (dMNewMessageActivityViewModel.pageState.value == StreamerSearchViewModel.Page.FollowingPage) {
            dMNewMessageActivityViewModel.pageState.value = StreamerSearchViewModel.Page.SearchPage
        }
    }

    override fun searchCancelEvent(view: View) {

    }

    override fun searchClearEvent(view: View) {

    }

    override fun onRefresh() {
        loadFirst(false)
    }

    protected fun setRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    override fun itemEvent(item: SearchStreamerItem2) {
        // Live rows start playback of their on-air stream. Other rows open the streamer's page.
        // Either way, nothing happens when the needed id is null.
        if (item.live.get()) {
            item.badgeText.get()?.let {
                PageNavigator.playStreamById(activity, it, null)
            }
        } else {
            item.imageUrl.get()?.let {
                PageNavigator.openStreamerPage(activity, it)
            }
        }
    }

    override fun itemChatEvent(item: SearchStreamerItem2) {
        // Opens a direct-message page for the streamer id kept in imageUrl, and does nothing if it
        // is null.
        item.imageUrl.get()?.let {
            startActivity(DMMessagePageActivity.createIntent(activity!!, it, null))
        }
    }
}
