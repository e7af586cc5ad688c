/*
 * Serves as the callback for a category stream fetch. It always clears the fetching flag. It then
 * publishes the result to the view model only if the tab currently shown is still this handler's
 * category, so a late response for a tab the user has left is dropped.
 */
package com.linecorp.linecast.ui.search

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SearchCategoryStreamView
import com.linecorp.linecast.ui.common.listing.itemview.FilterTabItem

internal class SearchResultHandler(
    private val filterTab: FilterTabItem,
    private val fragment: SearchTabFragment
) : (kotlin.Result<ResultContainer<ArrayList<SearchCategoryStreamView>>>) -> Unit {
    override fun invoke(result: kotlin.Result<ResultContainer<ArrayList<SearchCategoryStreamView>>>) {
        fragment.searchPageViewMode?.isFetchingCategory = false
        // Only publish the result if the keyword still matches this tab's category
        if (fragment.searchPageViewMode?.currentTabName == filterTab.category!!.defaultName) {
            fragment.searchPageViewMode?.categoryStreamsResult?.value = result
        }
    }
}
