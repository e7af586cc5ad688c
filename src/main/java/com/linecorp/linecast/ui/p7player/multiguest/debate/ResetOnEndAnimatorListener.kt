package com.linecorp.linecast.ui.p7player.multiguest.debate

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Listener of the best speaker message's exit: once the message has left the screen, the view is
 * reset (animation, particles and user cleared).
 */
internal class ResetOnEndAnimatorListener(private val view: MultiGuestDebateBSFlyingMessageView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.reset()
    }
}
