/*
 * Holds the search screen's state as plain fields and LiveData; it has no methods, so other code
 * reads and writes these fields directly. Because it is a ViewModel, these values and the list
 * adapter outlive configuration changes of the screen that owns it.
 */
package com.linecorp.linecast.ui.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.linecorp.linecast.apiclient.p7model.P7Stream
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SearchCategoryStreamView
import com.linecorp.linecast.apiclient.p7model.SearchMainContentsView
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.ListingAdapter2
import com.linecorp.linecast.ui.common.listing.itemview.FilterTabItem

class SearchViewModel : ViewModel() {
    var selectedTab: FilterTabItem? = null
    var requestedTab: FilterTabItem? = null

    var isFetchingCategory = false
    var currentTabName: String? = null

    val mainContents = MutableLiveData<SearchMainContentsView>()

    private val keywordLiveData = MutableLiveData<String>()

    val tabItemsMap = HashMap<String, ArrayList<ItemView<*>>>()

    val listItems = MutableLiveData<ArrayList<ItemView<*>>>()
    val trendingStreams = ArrayList<P7Stream>()
    /**
     * Unlike the other stream lists, this one is nullable and reassignable.
     */
    var lowLevelStreams: ArrayList<SearchCategoryStreamView>? = ArrayList<SearchCategoryStreamView>()
    val debateStreams = ArrayList<P7Stream>()

    val selectedTabLiveData = MutableLiveData<FilterTabItem>()

    /**
     * Uses the same Result type that FetchStreamsCoroutine hands to its callback.
     */
    val categoryStreamsResult = MutableLiveData<kotlin.Result<ResultContainer<ArrayList<SearchCategoryStreamView>>>>()

    val listAdapter = ListingAdapter2()
}
