/*
 * Fades a notification layout in and out with one-second alpha animations, and ignores requests
 * while a fade is running. onActivityCreated wraps the notify_lay view in a
 * StatusNotificationFadeAnimator, whose animator field serves as a shared busy flag. showMessage
 * and hideMessage return early when that field is set or the view already has the wanted
 * visibility; otherwise they start an ObjectAnimator and store it in that field. The listeners
 * clear the field when the fade ends, and the hide listener also sets the view GONE. Both methods
 * need onActivityCreated to have run first, because fadeAnimator is lateinit.
 */
package com.linecorp.linecast.p7creator2

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.live.R

class BroadCastingStatusNotificationFragment : P7BaseFragment() {

    /**
     * Pairs the target view with the animator now fading it; a non-null animator means a fade is
     * in progress, and no second one may start.
     */
    private class StatusNotificationFadeAnimator(target: View) {
        var animator: Animator?= null
        val view: View = target

        /**
         * Fade-in listener. The view is never VISIBLE when showMessage starts a fade, so it is
         * made visible on start; otherwise the alpha change would not be seen.
         */
        class StatusNotificationShowListener(private val fadeAnimator: StatusNotificationFadeAnimator): Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                fadeAnimator.view.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                // Reset the animator variable
                fadeAnimator.animator = null
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        }

        /**
         * Fade-out listener. The view stays visible while alpha falls to 0, then becomes GONE so
         * it stops taking layout space.
         */
        class StatusNotificationHideListener(private val fadeAnimator: StatusNotificationFadeAnimator): Animator.AnimatorListener {

            override fun onAnimationEnd(animation: Animator) {
                // Hide the message as soon as the fade-out animation is complete
                fadeAnimator.view.visibility = View.GONE
                // Reset the animator variable
                fadeAnimator.animator = null
            }

            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        }
    }

    private lateinit var fadeAnimator: StatusNotificationFadeAnimator

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_broad_casting_status_notification, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        fadeAnimator = StatusNotificationFadeAnimator(view!!.findViewById<LinearLayout>(ViewIds.notify_lay))
    }

    fun showMessage() {
        with (fadeAnimator) {
            // Calls made during a running fade are dropped, not queued; for example, showMessage
            // 500 ms into a fade-out does nothing.
            if (animator != null) {
                return
            }

            with(view) {
                if (visibility == View.VISIBLE) {
                    // The message is already being displayed.
                    return
                }
                val animator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(Companion.FADE_DURATION).apply {
                    addListener(StatusNotificationFadeAnimator.StatusNotificationShowListener(fadeAnimator))
                    // Start the fade-in animation
                    start()
                }
                fadeAnimator.animator = animator
            }
        }
    }

    fun hideMessage() {
        with (fadeAnimator) {
            if (animator != null) {
                return
            }

            with(view) {
                if (visibility != View.VISIBLE) {
                    // The message is already hidden.
                    return
                }
                val animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).setDuration(Companion.FADE_DURATION).apply {
                    addListener(StatusNotificationFadeAnimator.StatusNotificationHideListener(fadeAnimator))
                    // Start the fade-out animation
                    start()
                }
                fadeAnimator.animator = animator
            }
        }
    }

    companion object {

        /**
         * Length of both fades in milliseconds.
         */
        private const val FADE_DURATION = 1000L
    }
}
