/*
 * Gives a view an outline that covers its full current size with corners rounded by radius,
 * reusing one Rect across calls.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider

class RoundOutlineProvider(private val radius: Float) : ViewOutlineProvider() {

    private val bounds = Rect()

    override fun getOutline(view: View, outline: Outline) {
        // The bounds are recomputed on each call, so the outline follows any change in the view's
        // size.
        bounds.set(0, 0, view.width, view.height)
        outline.setRoundRect(bounds, radius)
    }

}
