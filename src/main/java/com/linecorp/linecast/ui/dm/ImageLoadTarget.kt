/*
 * Receives the picked image decoded at the size chosen for sending and hands the bitmap to the
 * message page, as long as the page is still shown.
 */
package com.linecorp.linecast.ui.dm

import android.graphics.Bitmap
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.linecorp.linecast.logging.Logger

internal class ImageLoadTarget(
    width: Int,
    height: Int,
    private val expectedWidth: Int,
    private val expectedHeight: Int,
    private val fragment: DMMessagePageFragment,
    private val path: String,
    private val onResourceReady: (Bitmap) -> Any?
) : SimpleTarget<Bitmap>(width, height) {

    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
        if (resource == null || !fragment.isAdded) {
            return
        }
        Logger.debug(DMMessagePageFragment.TAG, "image $path loaded ${resource.width}x${resource.height} (asked ${expectedWidth}x$expectedHeight)")
        onResourceReady(resource)
    }
}
