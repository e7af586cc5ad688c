/*
 * Shows one tab of the new-message streamer search, either by name or by display ID, using a view
 * model shared across the activity. The tab type comes from the fragment arguments. It decides
 * which result stream the tab renders, which header holder it binds and which cursor it pages
 * with. Result lists are mapped into SearchStreamerItem2 rows for a ListingAdapter. Scrolling near
 * the end triggers the next repository page, and row taps either play a live stream, open a
 * streamer page or open a DM chat.
 */
package com.linecorp.linecast.ui.dm

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.StreamerFollowingView
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy
import com.linecorp.linecast.apiclient.p7model.enums.SearchType
import com.linecorp.linecast.apiclient.p7model.enums.UserType
import com.linecorp.linecast.databinding.DmRecyclerBinding
import com.linecorp.linecast.ui.PageNavigator
import com.linecorp.linecast.ui.common.listing.ListItem
import com.linecorp.linecast.ui.common.listing.ListingAdapter
import com.linecorp.linecast.ui.dm.callback.ChatListEventListener
import com.linecorp.linecast.ui.dm.callback.RetryListener
import com.linecorp.linecast.ui.dm.chatlist.SearchStreamerItem2
import com.linecorp.linecast.ui.dm.chatlist.StreamerSearchViewModel
import com.linecorp.linecast.util.KeyboardUtils
import com.linecorp.live.R

class DMNewMessageSearchTypeFragment : Fragment(), ChatListEventListener, RetryListener {

    /**
     * Assigned in onCreateView after the observers are registered. LiveData only delivers once the
     * view lifecycle is started, after onCreateView returns, so the observers can use it.
     */
    lateinit var searchAdapter: ListingAdapter
    /**
     * Scoped to the activity, so every search tab shares the same query, cursors and result
     * streams.
     */
    lateinit var dMNewMessageActivityViewModel: StreamerSearchViewModel
    var layoutManager: LinearLayoutManager? = null
    /**
     * Distance from the end of the list at which the next page is requested.
     */
    val THREAT_SHOT = 5
    lateinit var editText: EditText
    /**
     * A fragment field, so it outlives view recreation, such as a return from the back stack, and
     * the initial search runs only for the first view.
     */
    var firstTimeEnter = true

    companion object {
        private val TAG_TABNAME = "Tab_name"

        /**
         * Stores the enum name, not the enum. Every tab check compares arguments against
         * SearchType names, so a fragment built without this factory fails on arguments!!.
         */
        fun newInstance(type: SearchType): DMNewMessageSearchTypeFragment {
            val bundle = Bundle()
            val fragment = DMNewMessageSearchTypeFragment()
            bundle.putString(TAG_TABNAME, type.name)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dm_new_message_search_type_fragment,
                container, false)
        val binding = DataBindingUtil.bind<DmRecyclerBinding>(view)
        dMNewMessageActivityViewModel = ViewModelProviders.of(activity!!).get(StreamerSearchViewModel::class.java)

        dMNewMessageActivityViewModel.nameSearchResults.observe(viewLifecycleOwner,
                Observer {
                    // Any tab except DISPLAY_ID renders name results. A null result shows the
                    // no-result text only while the list is still empty, so an already loaded page
                    // stays visible.
                    if (arguments!!.getString(TAG_TABNAME) != (SearchType.DISPLAY_ID.name)) {
                        if (it == null) {
                            if (searchAdapter.items!!.isEmpty()) {
                                dMNewMessageActivityViewModel.progressVisible.set(true)
                                dMNewMessageActivityViewModel.queryField.set(getString(R.string.discover_search_no_result))
                            }
                        } else {
                            dMNewMessageActivityViewModel.progressVisible.set(false)
                            dMNewMessageActivityViewModel.queryField.set(getString(R.string.liveglobal_newmessage_desc_searchfornewpeople
                            ))
                            // Replaces the whole adapter list with the mapped page.
                            searchAdapter.setItems(operateSearchStreamerData(it))
                        }
                    }

                })

        dMNewMessageActivityViewModel.displayIdSearchResults.observe(viewLifecycleOwner,
                Observer {
                    // Mirror of the name observer: any tab except NAME renders display-ID results.
                    if (arguments!!.getString(TAG_TABNAME) != (SearchType.NAME.name)) {
                        if (it == null) {
                            if (searchAdapter.items!!.isEmpty()) {
                                dMNewMessageActivityViewModel.progressVisible.set(true)
                                dMNewMessageActivityViewModel.queryField.set(getString(R.string.discover_search_no_result))
                            }
                        } else {
                            dMNewMessageActivityViewModel.progressVisible.set(false)
                            dMNewMessageActivityViewModel.queryField.set(getString(R.string.liveglobal_newmessage_desc_searchfornewpeople
                            ))
                            searchAdapter.setItems(operateSearchStreamerData(it))
                        }
                    }
                })

        dMNewMessageActivityViewModel.query.observe(viewLifecycleOwner,
                Observer { searchAdapter.clearItems() })

        layoutManager = LinearLayoutManager(context)
        searchAdapter = ListingAdapter(context!!)
        searchAdapter.listener = this

        if (binding != null) {
            // The header holder is picked per tab, so each tab keeps its own header state in the
            // shared view model.
            if (arguments!!.getString(TAG_TABNAME) == SearchType.NAME.name) {
                binding.setHeaderState(dMNewMessageActivityViewModel.nameHolder)
            } else {
                binding.setHeaderState(dMNewMessageActivityViewModel.displayIdHolder)
            }

            binding.setFilterState(this)
            binding.setListingState(searchAdapter)
            binding.setListState(dMNewMessageActivityViewModel)
            binding.recyclerView.layoutManager=layoutManager
            // Loads the next page of results when the list is scrolled near its end.
            binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    layoutManager?.let { it ->
                        if (it.itemCount - THREAT_SHOT == it.findLastVisibleItemPosition() || it.itemCount == it.findLastVisibleItemPosition() + 1) {
                            if (arguments!!.getString(TAG_TABNAME) == SearchType.NAME.name) {
                                with(dMNewMessageActivityViewModel) {
                                    // The hasNext and isLoading checks keep a second request from
                                    // starting while one is in flight or after the last page.
                                    if (nameCursor.hasNext && !nameCursor.isLoading) {
                                        if (query.value != null && !TextUtils.isEmpty(query.value)) {
                                            // Marked as not a refresh, and isLoading is set before
                                            // the call, so the repository treats this as an
                                            // appended page and repeated scroll events are
                                            // ignored.
                                            nameCursor.isRefresh = false
                                            nameLoadState.value = StreamerSearchViewModel.LoadState.Progress
                                            nameCursor.isLoading = true
                                            repository.searchUsers(query.value!!, SearchType.NAME, nameCursor, nameLoadState)
                                            return
                                        }
                                    }
                                }
                            } else {
                                with(dMNewMessageActivityViewModel) {
                                    if (displayIdCursor.hasNext && !displayIdCursor.isLoading) {
                                        if (query.value != null && !TextUtils.isEmpty(query.value)) {
                                            displayIdCursor.isRefresh = false
                                            displayIdLoadState.value = StreamerSearchViewModel.LoadState.Progress
                                            displayIdCursor.isLoading = true
                                            // Display-ID paging uses its own cursor and load
                                            // state, so the two tabs page independently.
                                            repository.searchUsers(query.value!!, SearchType.DISPLAY_ID, displayIdCursor, displayIdLoadState)
                                            return
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            })
        }

        if (firstTimeEnter) {
            firstTimeEnter = false
            // Runs the display-ID search with false on the first view creation, whichever tab this
            // fragment shows.
            dMNewMessageActivityViewModel.searchByDisplayId(false)
        }

        return view
    }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard whenever the tab leaves the foreground.
        KeyboardUtils.hideKeyboard(activity)
    }

    /**
     * Maps each result into a row. Several fields go into slots named for other data, for example
     * following count into statusText, follower count into nickname, profile image URL into
     * subtitle and display ID into thumbnailUrl.
     */
    fun operateSearchStreamerData(streamerSearchList: List<StreamerFollowingView>): List<ListItem> {
        val list = ArrayList<ListItem>()
        // For an empty list tail is -1, so no row is pinned. Otherwise only the last row is
        // pinned.
        val tail = streamerSearchList.size - 1
        var index = 0
        streamerSearchList.withIndex().forEach {
            val it = it.value
            val item = SearchStreamerItem2()
            item.statusText.set(it.followingCount.toString() + "")
            item.title.set(it.name)
            item.followerCount.set(it.streamerLevel)
            item.streamerId.set(it.id)
            // The on-air stream ID is kept in badgeText, which itemEvent later uses to start
            // playback.
            item.badgeText.set(it.onAirStreamProp?.onAirStreamId)
            item.subtitle.set(it.profileImageUrl)
            item.selected.set(it.isCelebrity)
            item.live.set(it.onAir)
            item.liveMode.set(it.onAirStreamProp?.liveMode)
            item.apngManager.set(dMNewMessageActivityViewModel.apngManager)
            item.following.set(false)
            item.enabled.set(true)
            item.thumbnailUrl.set(it.displayId)
            item.nickname.set(it.followerCount.toString() + "")
            // A row is muted only when the stream's access policy is PRIVATE. With no on-air props
            // the comparison is false.
            item.muted.set(it.onAirStreamProp?.accessPolicy == AccessPolicy.PRIVATE)
            item.verified.set(it.userType == UserType.OA)
            item.pinned.set(index == tail)
            ++index
            if (LineCastApp.isCurrentUser(it.id)) {
                // The signed-in user's own entry is still added to the list, but marked hidden.
                item.hidden.set(true)
            }
            list.add(item)
        }
        return list
    }

    override fun retryEvent(view: View) {
        // Re-runs the search for this tab's type with true, unlike the false used for the first
        // load and the paged requests.
        if (arguments!!.getString(TAG_TABNAME) == (SearchType.NAME.name)) {
            dMNewMessageActivityViewModel.searchByName(true)
        } else {
            dMNewMessageActivityViewModel.searchByDisplayId(true)
        }
    }

    override fun itemEvent(searchStreamItem: SearchStreamerItem2) {
        // A null live flag counts as not live. A live row with no badge text does nothing.
        if (searchStreamItem.live.get() ?: false) {
            searchStreamItem.badgeText.get()?.let {
                PageNavigator.playStreamById(activity, it, null)
            }
        } else {
            // The type check skips rows whose streamerId is null.
            when (searchStreamItem.streamerId.get()) {
                is String -> {
                    PageNavigator.openStreamerPage(activity, searchStreamItem.streamerId.get()!!)
                }
            }
        }
    }

    override fun itemChatEvent(searchStreamItem: SearchStreamerItem2) {
        when (searchStreamItem.streamerId.get()) {
            is String -> {
                // Opens a DM conversation with the streamer. The row's streamerId must be a
                // String, as in itemEvent.
                startActivity(DMMessagePageActivity.createIntent(activity!!, searchStreamItem.streamerId.get()!!, null))
            }
        }
    }
}
