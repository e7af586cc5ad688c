/*
 * Keeps a paged list of direct-message users in userListLiveData, fetched MAX_COUNT at a time with
 * the nextCursor and lastUserId pair. Progress is reported through the optional LoadStateHolder
 * and an optional SwipeRefreshLayout. refresh clears both cursors and the selection and asks for a
 * first page. loadMore asks for the next page only when hasMore is set, and isLoading keeps either
 * from starting while a request runs. Selected rows are kept in selectedItems, with their names in
 * selectedUserIds, and unfriendUser, removeSelectedUser and clearSelection close their menus and
 * drop them. itemAdapter and recyclerView are lateinit and must be assigned before the methods
 * that read them run.
 */
package com.linecorp.linecast.ui.dm.repository

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber
import com.linecorp.linecast.apiclient.p7model.DirectMessageUserListContainer
import com.linecorp.linecast.apiclient.p7model.DirectMessageUserListParam
import com.linecorp.linecast.apiclient.p7model.DirectMessageUserView
import com.linecorp.linecast.apiclient.p7model.FriendUserIdParam
import com.linecorp.linecast.apiclient.p7model.IgnoreAllParam
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.DirectMessageRequests
import com.linecorp.linecast.ui.NotificationBadgeManager
import com.linecorp.linecast.ui.common.listing.ListItem
import com.linecorp.linecast.ui.common.listing.ListingAdapter
import com.linecorp.linecast.ui.dm.CustomHorizontalRecyclerViewItem
import com.linecorp.linecast.ui.dm.chatlist.DmUserItem
import com.linecorp.linecast.ui.dm.chatlist.LoadState
import com.linecorp.linecast.ui.dm.chatlist.LoadStateHolder

class DirectMessageUserListController(var viewModel: LoadStateHolder?,
                                      private var activity: FragmentActivity,
                                      var userListLiveData: MutableLiveData<ArrayList<DirectMessageUserView>>,
                                      var listMode: ListMode) {
    lateinit var itemAdapter: ListingAdapter

    var isLoading = false
    /**
     * Starts at 0, but hasMore starts false, so loadMore returns early until a refresh has set
     * this to null and loaded a page.
     */
    private var nextCursor : Long? = 0
    /**
     * Set only after a non-empty page; an empty page leaves the previous value.
     */
    var hasMore : Boolean = false
    lateinit var recyclerView: RecyclerView
    var swipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Null marks a first-page load, and the next non-empty result then replaces the list instead
     * of extending it.
     */
    var lastUserId: String? = null
    /**
     * Holds the selected row objects; selectedUserIds keeps their names in parallel and must be
     * updated alongside it.
     */
    private val selectedItems = arrayListOf<CustomHorizontalRecyclerViewItem>()
    var listItems: ArrayList<ListItem>? = null
    private val selectedUserIds = arrayListOf<String>()
    var showUnfollowUser: Boolean = false
    var hasNewUnfollowMessage: Boolean = false

    fun refresh(showProgress: Boolean) {
        // A refresh requested during any load is dropped, not queued.
        if (isLoading) return
        nextCursor = null
        lastUserId = null
        // With no rows, progress is shown through the state holder: a previous ERROR always
        // becomes PROGRESS_RETRY; otherwise showProgress=true gives PROGRESS_RETRY and false gives
        // PROGRESS. With rows present, open menus are closed and the swipe spinner is shown
        // instead.
        if(itemAdapter.getSize() == 0) {
            // A missing holder or state value counts as not in error.
            if (viewModel?.state?.get() == LoadState.ERROR) {
                viewModel?.state?.set(LoadState.PROGRESS_RETRY)
            } else {
                viewModel?.state?.set(if (showProgress) LoadState.PROGRESS_RETRY
                else LoadState.PROGRESS)
            }
        } else {
            if(hasSelection()){
                selectedItems.forEach {
                    it.closeMenu()
                }
            }
            selectedItems.clear()
            setRefreshing(true)
        }
        requestUserList(true)
    }

    fun loadMore() {
        if (!hasMore || isLoading) return
        // Only a next page is requested here, so failure maps to LOAD_NEXT_ERROR.
        viewModel?.state?.set(LoadState.PROGRESS)
        requestUserList(false)
    }

    private fun requestUserList(isRefresh: Boolean) {
        // Cleared again by resetLoadingState in both callbacks.
        isLoading = true

        val param = DirectMessageUserListParam(
                MAX_COUNT,
                lastUserId,
                nextCursor,
                listMode.name)

        DirectMessageRequests.getUserList(param, object : LifecycleObservedApiSubscriber<ResultContainer<DirectMessageUserListContainer>>(activity) {
            override fun onResult(container: ResultContainer<DirectMessageUserListContainer>) {
                // This clears selectedUserIds but leaves selectedItems untouched.
                resetLoadingState()
                viewModel?.state?.set(LoadState.SUCCESS)
                hasNewUnfollowMessage = container.result?.hasNewUnfollowMessage?: false
                showUnfollowUser = container.result?.showUnfollowUser?: false

                val result = container.result?.directMessageUserList

                // An empty or missing first page replaces the whole list with null; a later page
                // keeps the list. Both leave nextCursor, lastUserId and hasMore as they were.
                if (container.result == null || result == null
                        || result.size == 0) {
                    if (isRefresh)
                        userListLiveData.value = null
                    return
                }

                nextCursor = container.result?.next
                // After a refresh lastUserId is null, so the list is emptied and the page below
                // becomes the whole list.
                if (lastUserId == null)
                    userListLiveData.value = null

                lastUserId = container.result!!.lastUserId

                // Example: next=120 and lastUserId="u9" give hasMore=true, while a null next gives
                // false and loadMore stops requesting.
                hasMore = nextCursor != null && container.result!!.lastUserId != null

                var addItems = ArrayList<DirectMessageUserView>()
                addItems.addAll(result)
                // A non-empty list is extended in place, and the same instance is assigned back so
                // observers are notified; otherwise the fresh copy becomes the value.
                if(userListLiveData.value != null && userListLiveData.value?.size != 0){
                    val oldList = userListLiveData.value
                    oldList?.addAll(result)
                    userListLiveData.value = oldList
                } else
                userListLiveData.value = addItems
            }

            override fun handleUnhandledError(error: Throwable) {
                resetLoadingState()
                // A refresh failure shows ERROR; a failed next page shows LOAD_NEXT_ERROR.
                viewModel?.state?.set(if (isRefresh) LoadState.ERROR else LoadState.LOAD_NEXT_ERROR)
            }

            private fun resetLoadingState() {
                isLoading = false
                setRefreshing(false)
                selectedUserIds.clear()
            }
        })
    }

    fun unfriendUser(user: DmUserItem) {
        // user.subtitle must hold a value, or the non-null assertion throws before any request is
        // sent.
        DirectMessageRequests.deleteUser2(FriendUserIdParam(user.subtitle.get()!!, user.userId),
                object : LifecycleObservedApiSubscriber<ResultContainer<Any>>(activity) {
                    override fun handleUnhandledError(error: Throwable) {
                        super.handleUnhandledError(error)
                    }

                    override fun onResult(result: ResultContainer<Any>) {
                        // Selection ids are row names, so the name is the key removed here.
                        user.name.get()?.let { selectedUserIds.remove(it) }
                        itemAdapter.removeItem(user)
                        if (hasSelection()) {
                            // iterate over a copy because matching items are removed from the list
                            selectedItems.toList().forEach {
                                if (it.item!!.name == user.name) {
                                    it.closeMenu()
                                    selectedItems.remove(it)
                                    return@forEach
                                }
                            }
                        }
                        // Removing the last row sets the list to null, the same state an empty
                        // first page produces.
                        if (itemAdapter.getSize() == 0)
                            userListLiveData.value = null
                    }
                })
    }

    enum class ListMode {
        MAIN, UNFOLLOW
    }

    enum class MessageType {
        IMAGE, TEXT, DELETE_EXPIRED, OA, PRIVATE_GIFT
    }

    fun selectItem(item: CustomHorizontalRecyclerViewItem) {
        if (!selectedItems.contains(item)) {
            selectedItems.add(item)
        }
        // Selection is keyed by name text, so the row's item and name must both be non-null.
        if (!selectedUserIds.contains(item.item!!.name.get())) {
            selectedUserIds.add(item.item!!.name.get()!!)
        }
    }

    fun deselectItem(item: CustomHorizontalRecyclerViewItem) {
        if (selectedItems.contains(item)) {
            selectedItems.remove(item)
        }
        if (selectedUserIds.contains(item.item!!.name.get())) {
            selectedUserIds.remove(item.item!!.name.get())
        }
    }

    fun updateSwipeEnabled() {
        // Pull-to-refresh is enabled only while the list is scrolled to the top;
        // swipeRefreshLayout must be set before this is called.
        swipeRefreshLayout!!.isEnabled = isAtTop()
    }

    fun stopRefreshing() {
        swipeRefreshLayout?.isRefreshing = false
        // Also detaches the refresh listener, so later swipes no longer trigger it.
        swipeRefreshLayout?.setOnRefreshListener(null)
    }

    /**
     * An empty adapter counts as top, a non-empty one only when item 0 is completely visible, and
     * a missing adapter gives false; the layout manager must be a LinearLayoutManager.
     */
    private fun isAtTop(): Boolean {
        val adapter = recyclerView.adapter
        if (adapter != null && adapter.itemCount == 0) {
            return true
        } else if (recyclerView.adapter != null && recyclerView.adapter!!.itemCount != 0) {
            val firstVisiblePosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
            return firstVisiblePosition == 0
        }

        return false
    }

    /**
     * On success every DmUserItem in listItems is unselected and the whole list redrawn; only the
     * MAIN list also clears the notification badge count.
     */
    fun ignoreAll() {
        DirectMessageRequests.ignoreAll2(IgnoreAllParam(listMode.name),
                object : LifecycleObservedApiSubscriber<ResultContainer<Any>>(activity) {
                    override fun handleUnhandledError(error: Throwable) {
                        super.handleUnhandledError(error)
                    }

                    override fun onResult(result: ResultContainer<Any>) {
                        listItems?.forEach {
                            if (it is DmUserItem) {
                                it.selected.set(false)
                            }
                        }
                        itemAdapter.notifyDataSetChanged()

                        if (listMode == ListMode.MAIN) {
                            NotificationBadgeManager.getInstance().clearNotificationCount()
                        }
                    }
                })
    }

    /**
     * Matches the row name case-sensitively and returns right after the first match, closing its
     * menu and removing it from both selection lists.
     */
    fun removeSelectedUser(name: String?): Boolean{
        if (name != null && hasSelection()) {
            selectedItems.forEach {
                if (it.item!!.name.get().equals(name, false)) {
                    it.closeMenu()
                    selectedItems.remove(it)
                    selectedUserIds.remove(name)
                    return true
                }
            }
        }
        return false
    }

    fun clearSelection() {
        if (hasSelection()) {
            selectedItems.forEach {
                it.closeMenu()
            }
            selectedUserIds.clear()
            selectedItems.clear()
        }

    }

    fun hasSelection(): Boolean {
        return selectedItems.isNotEmpty()
    }

    protected fun setRefreshing(refreshing: Boolean) {
        swipeRefreshLayout?.isRefreshing = refreshing
    }

    companion object {
        /**
         * Page size sent with every user-list request.
         */
        const val MAX_COUNT = 30
    }
}
