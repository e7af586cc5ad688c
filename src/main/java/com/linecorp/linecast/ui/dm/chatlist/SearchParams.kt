package com.linecorp.linecast.ui.dm.chatlist

/**
 * Plain mutable holder. Nothing here notifies a view when a field changes.
 */
class SearchParams{
    var text :String? = null
    var selected = false
    var enabled = false
    var visible = false

    // Paging state of one list: text is the cursor of the next page, null until a page came back.
    var isLoading = false
    var isRefresh = false
    var hasNext = true
    var hasLoadedItems = false
    var userId: String? = null

    val isFirstPage: Boolean
        get() = text == null
}
