/*
 * Shows the first fetched catchline as a single sliding message. On the first result the view stub
 * is inflated, then the text and tap callback are set. The toast then slides from beyond one
 * horizontal edge until it has fully passed the other. The slide needs laid-out widths, so if they
 * are still zero, a one-time layout listener starts it later. The animator field doubles as a busy
 * flag: while a run is in progress, new results only replace the text.
 */
package com.linecorp.linecast.ui.common.component

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.LinearInterpolator
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber
import com.linecorp.linecast.apiclient.p7model.CatchlineListView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.CatchLineService
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.live.R

class CatchLineToast(private val fragment: Fragment, private val viewStub: ViewStub, private var clickListener: CatchLineClickListener?) {
    private var toastView: ViewGroup? = null
    private var msgView: TextView? = null
    private var msgContainerView: ViewGroup? = null

    /**
     * hashCode separates log lines of toasts owned by different fragments.
     */
    private val logTag = "CatchLineToast_" + fragment.hashCode()
    var animator: ObjectAnimator? = null

    fun loadCatchLine() {
        CatchLineService.fetchCatchLine(object : LifecycleObservedApiSubscriber<ResultContainer<CatchlineListView>>(fragment) {
            override fun onResult(response: ResultContainer<CatchlineListView>?) {
                val container = response
                // A missing level in the response, or an empty list, ends handling with nothing
                // shown.
                val catchlineListView = container?.result ?: return
                val catchlineViews = catchlineListView.catchlineViewList ?: return
                val catchlineView = catchlineViews.firstOrNull() ?: return

                // Inflate only once, since a ViewStub can be inflated a single time; later results
                // reuse the same views.
                if (toastView == null) {
                    toastView = viewStub.inflate() as ViewGroup
                    msgView = toastView?.findViewById(R.id.msgView)
                    msgContainerView = toastView?.findViewById(R.id.msgContainerView)
                }

                // Text and click target update even while an earlier run is still animating, and
                // that run is not restarted.
                msgView?.let {
                    it.text = catchlineView.title
                    it.setOnClickListener {
                        clickListener?.onClickCatchLine(catchlineView)
                    }
                }

                if (toastView == null) return
                if (animator != null) {
                    Logger.log(logTag, "startAnimation objectAnimator != null break!!!")
                    return
                }
                val toastParent = (toastView?.parent as? View)
                var parentWidth = toastParent?.width ?: 0
                var msgContainerWidth = msgContainerView?.width ?: 0

                // Zero widths mean the views have not been laid out yet, as right after inflation.
                if (msgContainerWidth > 0 && parentWidth > 0) {
                    startObjectAnimator(parentWidth, msgContainerWidth)
                } else {
                    val onLayoutChangeListener = object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            // React only to a real bounds change; the listener removes itself so
                            // the animation is started once.
                            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                                Logger.log(logTag, "onLayoutChange  this $this@CatchLineToast")
                                v?.removeOnLayoutChangeListener(this)
                                parentWidth = (toastView?.parent as? View)?.width ?: 0
                                msgContainerWidth = msgContainerView?.width ?: 0
                                startObjectAnimator(parentWidth, msgContainerWidth)
                            }
                        }
                    }
                    toastView?.addOnLayoutChangeListener(onLayoutChangeListener)
                }
            }
        })
    }

    fun setShown(show: Boolean) {
        if (show) {
            toastView?.translationY = 0f
        } else {
            // Hiding pushes the toast a full screen height down instead of changing visibility,
            // leaving any running animation untouched.
            toastView?.translationY = DisplayUtil.getScreenHeight().toFloat()
        }
    }

    private fun startObjectAnimator(parentWidth: Int, msgContainerWidth: Int) {
        Logger.log(logTag, "startObjectAnimator parentWidth $parentWidth msgContainerWidth $msgContainerWidth ")
        fun actualStartObjectAnimator() {
            Logger.log(logTag, "startObjectAnimator ")
            // Travel from just past the parent's far edge to where the message has fully cleared
            // the near edge; RTL mirrors both ends, so 1000 and -500 become -1000 and 500.
            var start = parentWidth
            var end = -msgContainerWidth

            val toastParent = toastView?.parent as? View
            if (ViewLayoutUtils.isViewRtl(toastParent)) {
                start = -start
                end = -end
            }
            val toastViewIs = toastView
            if (toastViewIs != null) {
                animator = ObjectAnimator.ofFloat(toastViewIs, "translationX", start.toFloat(), end.toFloat()).apply {
                    // Speed is one parent width per 7000 ms; parent 1000 and message 500 give 1500
                    // * 7000 / 1000 = 10500 ms, using integer division.
                    duration = ((parentWidth + msgContainerWidth) * 7000 / parentWidth).toLong()
                    interpolator = LinearInterpolator()
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {
                            Logger.log(logTag, "onAnimationRepeat ")
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            Logger.log(logTag, "onAnimationEnd  ")
                            // Ending or cancelling hides the toast and clears animator so the next
                            // loadCatchLine can animate again.
                            toastView?.visibility = View.INVISIBLE
                            animator = null
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            Logger.log(logTag, "onAnimationCancel  ")
                            toastView?.visibility = View.INVISIBLE
                            animator = null
                        }

                        override fun onAnimationStart(animation: Animator) {
                            Logger.log(logTag, "onAnimationStart  ")
                            // The toast is shown only while a run is in progress.
                            toastView?.visibility = View.VISIBLE
                        }
                    })
                    start()
                }
            }
        }

        // Guards the division by parentWidth and skips a run whose widths are still zero after a
        // layout change.
        if (parentWidth > 0 && msgContainerWidth > 0) {
            actualStartObjectAnimator()
        }
    }
}
