/*
 * Read-only view of a pickable entry: its name, sort key and selection state.
 */
package com.linecorp.linecast.ui.countrypicker

interface CountryItem {

    fun getName(): String?
    fun getSortKey(): String?
    fun isSelected(): Boolean
}
