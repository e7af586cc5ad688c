/*
 * A callback with four item slots, each reporting the ItemKind that triggered it.
 */
package com.linecorp.linecast.p7creator

interface ItemEventListener {
    fun itemOneEvent(type: ItemState.ItemKind)
    fun itemTwoEvent(type: ItemState.ItemKind)
    fun itemThreeEvent(type: ItemState.ItemKind)
    fun itemFourEvent(type: ItemState.ItemKind)
}
