/*
 * Loads followed streamers for a new direct message, in pages, and writes each outcome into a
 * shared StreamerSearchViewModel, which must be assigned to dMNewMessageViewModel before either
 * request runs. loadFriendList pages the following list through the view model's followingCursor.
 * searchUsers runs a typed search and takes its paging state and load-state LiveData from the
 * caller. Both callbacks first clear the loading flag. On success they post Success and then the
 * page; on failure they post Error for a first page and LoadNextError otherwise.
 */
package com.linecorp.linecast.ui.dm.repository

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber
import com.linecorp.linecast.apiclient.p7model.PaginationContainer
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.StreamerFollowingView
import com.linecorp.linecast.apiclient.p7model.enums.SearchType
import com.linecorp.linecast.apiservice.P7UserService
import com.linecorp.linecast.apiservice.SearchService
import com.linecorp.linecast.ui.dm.chatlist.SearchParams
import com.linecorp.linecast.ui.dm.chatlist.StreamerSearchViewModel

class DirectMessageNewMessageController(private var activity: FragmentActivity) {
    /**
     * Shared target of every callback below; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dMNewMessageViewModel: StreamerSearchViewModel

    fun loadFriendList() {
        // The cursor's text is the paging token, so the next call continues where the cursor
        // points.
        P7UserService.getFollowingList2(dMNewMessageViewModel.followingCursor.text, object : LifecycleObservedApiSubscriber<ResultContainer<PaginationContainer<StreamerFollowingView>>>(activity) {
            override fun onResult(res: ResultContainer<PaginationContainer<StreamerFollowingView>>) {
                resetLoadingState()
                // State is set before the page, so a followingState observer sees Success before
                // followingPage changes.
                dMNewMessageViewModel.followingState.value = StreamerSearchViewModel.LoadState.Success
                dMNewMessageViewModel.followingPage.value = res.result
            }

            override fun handleUnhandledError(error: Throwable) {
                resetLoadingState()
                // A failure with nothing loaded yet shows Error, while a failed later page shows
                // LoadNextError and keeps the rows already shown.
                dMNewMessageViewModel.followingState.value = if (dMNewMessageViewModel.followingCursor.isFirstPage) StreamerSearchViewModel.LoadState.Error
                else StreamerSearchViewModel.LoadState.LoadNextError
            }

            private fun resetLoadingState() {
                dMNewMessageViewModel.followingCursor.isLoading = false
                // This runs on success as well as failure, so hasResults is false after every
                // completed request.
                dMNewMessageViewModel.hasResults.value = false
            }
        })
    }

    fun searchUsers(
        query: String,
        searchType:SearchType,
        params: SearchParams,
        loadState: MutableLiveData<StreamerSearchViewModel.LoadState>
    ) {
        // The enum constant's name is sent as the search type string, with params.text as the
        // paging token.
        SearchService.loadFollowingStreamers(searchType.name,
            query, params.text, object : LifecycleObservedApiSubscriber<ResultContainer<PaginationContainer<StreamerFollowingView>>>(activity) {
                override fun onResult(res: ResultContainer<PaginationContainer<StreamerFollowingView>>) {
                    resetLoadingState()
                    // searchType is recorded only on success, so it always describes the last page
                    // posted to searchPage.
                    dMNewMessageViewModel.searchType.value = searchType
                    loadState.value = StreamerSearchViewModel.LoadState.Success
                    dMNewMessageViewModel.searchPage.value = res.result
                }

                override fun handleUnhandledError(error: Throwable) {
                    resetLoadingState()
                    loadState.value = if (params.isFirstPage) StreamerSearchViewModel.LoadState.Error
                    else StreamerSearchViewModel.LoadState.LoadNextError
                }

                // Only params.isLoading is reset here; hasResults is left unchanged, unlike in
                // loadFriendList.
                private fun resetLoadingState() {
                    params.isLoading = false
                }
            })
    }
}
