/*
 * Animator listener that hands the bitmap to the callback when an animation ends. Nothing happens
 * there if either value is null, and start, repeat and cancel are ignored.
 */
package com.linecorp.linecast.p7creator2

import android.animation.Animator
import android.graphics.Bitmap

class StillFrameAnimationListener(callback: Bitmap?, callback2: ((Bitmap) -> Unit)?) : Animator.AnimatorListener {
    private val bitmap = callback
    private val function = callback2

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        if (bitmap != null) {
            function?.invoke(bitmap)
        }
    }

    override fun onAnimationCancel(animation: Animator) = Unit
    override fun onAnimationStart(animation: Animator) = Unit
}
