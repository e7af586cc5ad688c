/*
 * Declares four callbacks, one per item slot, each receiving a nullable ItemType2 value.
 */
package com.linecorp.linecast.p7creator2

interface ItemEventListener {
    fun itemOneEvent(type: PanelVisibilityState.ItemType2?)

    fun itemTwoEvent(type: PanelVisibilityState.ItemType2?)

    fun itemThreeEvent(type: PanelVisibilityState.ItemType2?)

    fun itemFourEvent(type: PanelVisibilityState.ItemType2?)
}
