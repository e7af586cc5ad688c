package com.linecorp.linecast.ui.dm.chatlist

/**
 * Plain mutable holder. Nothing here notifies a view when a field changes.
 */
class SearchParams{
    var text :String? = null
    var selected = false
    var enabled = false
    var visible = false
}
