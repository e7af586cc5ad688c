/*
 * Drives a streamer picker with a paged following list and a query search that runs separately by
 * name and by display id. Each load method first checks its cursor's isLoading flag, then resets
 * cursor fields, posts a Progress or Retry state and passes the request to the repository
 * controller. The view model registers itself on that controller when it is constructed.
 * onPageLoaded takes a returned page and chooses the target list from the current page and search
 * type. It marks that list as loaded, stores the next cursor, and either replaces or extends the
 * list.
 */
package com.linecorp.linecast.ui.dm.chatlist

import android.text.TextUtils
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.linecorp.linecast.ui.dm.chatlist.LoadState as ListState
import com.linecorp.linecast.apiclient.p7model.PaginationContainer
import com.linecorp.linecast.apiclient.p7model.StreamerFollowingView
import com.linecorp.linecast.apiclient.p7model.enums.SearchType
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager
import com.linecorp.linecast.ui.dm.repository.DirectMessageNewMessageController

class StreamerSearchViewModel(val repository: DirectMessageNewMessageController) : ViewModel() {

    /**
     * onPageLoaded sends SearchPage results to a search list, and any other value, including an
     * unset page, to the following list.
     */
    enum class Page {
        FollowingPage, SearchPage
    }

    enum class LoadState {
        Progress, Success, Error, Retry, LoadNextError
    }

    val pageState = MutableLiveData<Page>()
    @JvmField val loading = ObservableBoolean(false)
    /**
     * Each list is null until a page arrives, and it goes back to null when an empty page comes
     * in.
     */
    val followingResults = MutableLiveData<ArrayList<StreamerFollowingView>>()
    val nameSearchResults = MutableLiveData<ArrayList<StreamerFollowingView>>()
    val displayIdSearchResults = MutableLiveData<ArrayList<StreamerFollowingView>>()
    val followingPage = MutableLiveData<PaginationContainer<StreamerFollowingView>>()
    val searchPage = MutableLiveData<PaginationContainer<StreamerFollowingView>>()
    val refreshing = MutableLiveData<Boolean>()
    @JvmField val emptyVisible = ObservableBoolean(true)
    @JvmField val progressVisible = ObservableBoolean(false)
    @JvmField val queryField = ObservableField<String>()
    @JvmField val clearVisible = ObservableBoolean(false)
    val query = MutableLiveData<String>()
    val hasResults = MutableLiveData<Boolean>()

    val followingState = MutableLiveData<LoadState>()
    val nameLoadState = MutableLiveData<LoadState>()
    val displayIdLoadState = MutableLiveData<LoadState>()
    /**
     * Only followingHolder's state is read here, and loadFollowingList needs that state to be
     * non-null.
     */
    var nameHolder = LoadStateHolder()
    var displayIdHolder = LoadStateHolder()
    var followingHolder = LoadStateHolder()

    /**
     * Paging cursors for each list. isLoading drops repeat requests. isRefresh makes onPageLoaded
     * replace the list instead of appending. text holds the next-page cursor, where null means the
     * first page. hasNext says whether more pages exist.
     */
    val nameCursor = SearchParams()
    val displayIdCursor = SearchParams()
    val followingCursor = SearchParams()
    var history = ArrayList<String>()
    /**
     * Picks which search list a SearchPage result fills; it starts as NAME.
     */
    var searchType = MutableLiveData<SearchType>()
    var apngManager: RecyclerItemViewApngManager? = null

    init {
        repository.dMNewMessageViewModel = this
        searchType.value = SearchType.NAME
    }

    /**
     * Does nothing while a name search is running or when the query is null or empty. Otherwise it
     * clears the cursor so the search starts from the first page and sets isRefresh, so the new
     * results replace the old ones. refresh only chooses between posting Retry and posting
     * Progress.
     */
    fun searchByName(refresh: Boolean) {
        if (nameCursor.isLoading) {
            return
        }
        query.value?.let {
            if (TextUtils.isEmpty(it)) {
                return
            }
            nameCursor.isLoading = true
            nameCursor.isRefresh = true // refresh
            nameCursor.hasNext = false
            nameCursor.text = null
            if (refresh) {
                nameLoadState.value = LoadState.Retry
            } else {
                nameLoadState.value = LoadState.Progress
            }
            // Example: query "ab" with refresh false posts Progress, then passes "ab", NAME, the
            // cursor and the state to the controller.
            repository.searchUsers(it, SearchType.NAME, nameCursor, nameLoadState)
        }
    }

    /**
     * Same flow as searchByName, using the display id cursor, state and search type.
     */
    fun searchByDisplayId(refresh: Boolean) {
        if (displayIdCursor.isLoading) {
            return
        }
        query.value?.let {
            if (TextUtils.isEmpty(it)) {
                return
            }
            displayIdCursor.isLoading = true
            displayIdCursor.isRefresh = true // refresh
            displayIdCursor.hasNext = false
            displayIdCursor.text = null
            if (refresh) {
                displayIdLoadState.value = LoadState.Retry
            } else {
                displayIdLoadState.value = LoadState.Progress
            }
            repository.searchUsers(it, SearchType.DISPLAY_ID, displayIdCursor, displayIdLoadState)
        }
    }

    /**
     * With refresh set, the list reloads from the first page. The state changes only when no
     * following results are shown: ERROR becomes Retry, otherwise loadMore chooses Retry and its
     * absence chooses Progress. A non-empty list only sets hasResults. Without refresh, the next
     * page is requested only when hasNext is true. loadMore matters only on the refresh path.
     */
    fun loadFollowingList(loadMore: Boolean, refresh: Boolean) {
        if (refresh) {
            if (followingCursor.isLoading) {
                return
            }
            if (followingResults.value?.isNotEmpty() == true) {
                hasResults.value = true
            } else {
                // Throws NullPointerException if the holder's state is empty.
                val state = followingHolder.state.get()!!
                if (state == ListState.ERROR) {
                    followingState.value = LoadState.Retry
                } else {
                    if (loadMore) {
                        followingState.value = LoadState.Retry
                    } else {
                        followingState.value = LoadState.Progress
                    }
                }
            }
            followingCursor.isLoading = true
            followingCursor.isRefresh = refresh
            followingCursor.text = null
            repository.loadFriendList()
            return
        }
        if (followingCursor.isLoading) {
            return
        }
        // Load-more path: text keeps the stored cursor, so the controller is asked for the
        // following page, and isRefresh false makes the result append.
        if (followingCursor.hasNext) {
            followingState.value = LoadState.Progress
            followingCursor.isLoading = true
            followingCursor.isRefresh = refresh
            repository.loadFriendList()
        }
    }

    /**
     * The page data is copied into a new list. An empty page clears the cursor and hasNext and
     * sets the results to null. A non-empty page stores payload.next as the cursor, and hasNext is
     * true only when that cursor is non-null.
     */
    fun onPageLoaded(payload: PaginationContainer<StreamerFollowingView>) {
        val entities = ArrayList<StreamerFollowingView>()
        entities.addAll(payload.data)
        val state = pageState.value
        if (state == Page.SearchPage) {
            // Throws if searchType has been set to null; init sets it to NAME.
            if (searchType.value!! == SearchType.NAME) {
                nameLoadState.value = LoadState.Success
                if (entities.isEmpty()) {
                    nameCursor.text = null
                    nameCursor.hasNext = false
                    nameSearchResults.value = null
                } else {
                    val cursor = payload.next
                    nameCursor.text = cursor
                    nameCursor.hasNext = cursor != null // hasNext
                    if (nameCursor.isRefresh) {
                        nameSearchResults.value = entities
                    } else {
                        // Example: 20 names shown and a 10-item page with isRefresh false give a
                        // new 30-item list, so the LiveData gets a fresh instance instead of a
                        // changed one.
                        val currentResult = nameSearchResults.value
                        val newResults = ArrayList<StreamerFollowingView>()
                        if (currentResult != null) {
                            newResults.addAll(currentResult)
                        }
                        newResults.addAll(entities)
                        nameSearchResults.value = newResults
                    }
                }
            } else {
                displayIdLoadState.value = LoadState.Success
                if (entities.isEmpty()) {
                    displayIdCursor.text = null
                    displayIdCursor.hasNext = false
                    displayIdSearchResults.value = null
                } else {
                    val cursor = payload.next
                    displayIdCursor.text = cursor
                    displayIdCursor.hasNext = cursor != null // hasNext
                    if (displayIdCursor.isRefresh) {
                        displayIdSearchResults.value = entities
                    } else {
                        val currentResult = displayIdSearchResults.value
                        val newResults = ArrayList<StreamerFollowingView>()
                        if (currentResult != null) {
                            newResults.addAll(currentResult)
                        }
                        newResults.addAll(entities)
                        displayIdSearchResults.value = newResults
                    }
                }
            }
        } else {
            // Following page: the same handling, using the following cursor and results.
            followingState.value = LoadState.Success
            if (entities.isEmpty()) {
                followingCursor.text = null
                followingCursor.hasNext = false
                followingResults.value = null
            } else {
                val cursor = payload.next
                followingCursor.text = cursor
                followingCursor.hasNext = cursor != null // hasNext
                if (followingCursor.isRefresh) {
                    followingResults.value = entities
                } else {
                    val currentResult = followingResults.value
                    val newResults = ArrayList<StreamerFollowingView>()
                    if (currentResult != null) {
                        newResults.addAll(currentResult)
                    }
                    newResults.addAll(entities)
                    followingResults.value = newResults
                }
            }
        }
    }
}
