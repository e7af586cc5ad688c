/*
 * Shows a text notification that fades in, can fade out again on its own after a delay, and can be
 * closed with a button. onActivityCreated wraps notify_lay in a UserNotificationFadeAnimator and
 * wires close_notify to its fadeOut. showMessage sets the text, then starts a one-second fade-in,
 * unless a fade is running or the layout is already visible. When that fade-in ends, its
 * DelayedShowListener posts a delayed fadeOut if the duration is positive. The animator field is
 * the busy flag shared by fade-in and fade-out, and pendingFadeOut keeps the posted Runnable so it
 * can be removed.
 */
package com.linecorp.linecast.p7creator2

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.live.R

class BroadCastingUserNotificationFragment : P7BaseFragment() {

    private class UserNotificationFadeAnimator(target: View) {
        var animator: Animator?= null
        /**
         * Holds the Runnable last posted by DelayedShowListener, so the next fade-in end can
         * remove it before posting its own.
         */
        var pendingFadeOut: Runnable? = null
        val view: View = target

        /**
         * duration is the delay in milliseconds between the end of the fade-in and the automatic
         * fade-out; zero or less keeps the message until it is closed.
         */
        class DelayedShowListener(private val fadeAnimator: UserNotificationFadeAnimator, private val duration: Int): Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                fadeAnimator.view.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                // Reset the animator variable
                fadeAnimator.animator = null
                fadeAnimator.view.removeCallbacks(fadeAnimator.pendingFadeOut)
                fadeAnimator.pendingFadeOut = null

                // Example: showMessage(text, 3000) gives a 1000 ms fade-in, 3000 ms fully shown,
                // then a 1000 ms fade-out.
                if (duration > 0) {
                    // Post a Runnable which fades out this view.
                    val fadeOutTask = Runnable {
                        // Hide animation
                        fadeAnimator.fadeOut()
                    }
                    fadeAnimator.pendingFadeOut = fadeOutTask
                    fadeAnimator.view.postDelayed(fadeOutTask, duration.toLong())
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        }

        /**
         * Shared by the close button and the delayed Runnable. It does nothing while another fade
         * runs or when the view is not VISIBLE.
         */
        fun fadeOut() {
            if (animator != null) {
                return
            }

            with(view) {
                if (visibility != View.VISIBLE) {
                    // The view is hidden already.
                    return
                }
                val animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).setDuration(Companion.FADE_DURATION).apply {
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(animation: Animator) {
                            // Hide the message as soon as the fade-out animation is complete
                            this@UserNotificationFadeAnimator.view.visibility = View.GONE
                            // Reset the animator variable
                            this@UserNotificationFadeAnimator.animator = null
                        }

                        override fun onAnimationStart(animation: Animator) {}

                        override fun onAnimationCancel(animation: Animator) {}

                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    // Start the fade-out animation
                    start()
                }
                this@UserNotificationFadeAnimator.animator = animator
            }
        }
    }

    private lateinit var fadeAnimator: UserNotificationFadeAnimator

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_broad_casting_user_notification, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        fadeAnimator = UserNotificationFadeAnimator(view!!.findViewById<RelativeLayout>(ViewIds.notify_lay))
        view!!.findViewById<ImageButton>(ViewIds.close_notify).setOnClickListener {
            fadeAnimator.fadeOut()
        }
    }

    fun showMessage(message: String, duration: Int) {
        // The text is set before the busy and visibility checks, so a call while the message is
        // shown swaps the text without restarting the fade or its timer.
        view!!.findViewById<TextView>(ViewIds.text_notify).text = message

        with (fadeAnimator) {
            if (animator != null) {
                return
            }
            with(view) {
                if (visibility == View.VISIBLE) {
                    return
                }
                val animator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(Companion.FADE_DURATION).apply {
                    addListener(UserNotificationFadeAnimator.DelayedShowListener(fadeAnimator, duration))
                    // Start the fade-in animation
                    start()
                }
                fadeAnimator.animator = animator
            }
        }
    }

    /**
     * Sets the layout GONE with no fade and leaves animator and pendingFadeOut as they are; a
     * later pending fade-out finds the view not VISIBLE and returns.
     */
    fun hideMessageImmediately() {
        with(view!!.findViewById<RelativeLayout>(ViewIds.notify_lay)) {
            if (visibility != View.VISIBLE) {
                return
            }
            visibility = View.GONE
        }
    }

    /**
     * Reports true during fade-in and fade-out as well, since the view stays VISIBLE until the
     * fade-out ends.
     */
    fun isNotiVisible(): Boolean {
        fadeAnimator.run {
            return view.visibility == View.VISIBLE
        }
    }

    companion object {
        private const val SHOW_DURATION = 5000L
        private const val FADE_DURATION = 1000L
    }
}
