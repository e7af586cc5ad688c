package com.linecorp.linecast.ui.p7player.pip

import android.view.ViewGroup

/**
 * The view side of a mini player window, as the multi-radio mini player drives it: it is attached
 * to and detached from a root, binds the main and sub players, moves, and reports the groups its
 * layers are shown in. The same members as MiniPlayerHolder, in Kotlin property form.
 */
interface PipPlayerView {
    val layerViewGroup: ViewGroup
    val subLayerViewGroup: ViewGroup?
    val translationX: Float
    val translationY: Float

    fun attachRootView(to: ViewGroup?)
    fun bindSubPlayer()
    fun bindPlayer(scope: ViewGroup?, scene: StorePlayerData?)
    fun detachRootView()
    fun hide()
    fun showMainPlayer()
    fun updateVideoSize(width: Int, height: Int, aspectRatio: Float)
    fun updateSubVideoSize(width: Int, height: Int, aspectRatio: Float)
    fun setTranslation(x: Float, y: Float)
    fun resume()
    fun pause()
}
