/*
 * Keeps camera_view filling its parent along one axis: whenever the watched view's bounds change,
 * it compares that view's width-to-height ratio with 9:16. The matching axis of camera_view is set
 * to MATCH_PARENT and the other to 0, so its ConstraintLayout constraints size that side.
 */
package com.linecorp.linecast.p7creator2

import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.linecorp.linecast.R
import com.linecorp.linecast.logging.Logger

internal class CameraLayoutListener(private val activity: BroadCastingMainActivity2)
    : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Callbacks with unchanged bounds are skipped, because reassigning layoutParams requests
        // another layout pass.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            Logger.debug("BroadCastingMainActivity", "cameraViewRoot:: layout change $left $top $right $bottom")
            val aspectRatio = 9f / 16f
            // This is float division. For 1080x2400 the ratio is 0.45, below 0.5625, so height
            // fills. At exactly 1080x1920 the ratio equals 0.5625, so width fills. A zero height
            // gives Infinity or NaN, and both fall to the width branch.
            if (aspectRatio > 1f * (right - left) / (bottom - top)) {
                activity.findViewById<FrameLayout>(R.id.camera_view).apply {
                    (layoutParams as ConstraintLayout.LayoutParams).apply {
                        width = 0
                        height = ConstraintLayout.LayoutParams.MATCH_PARENT
                    }.let { layoutParams = it }
                }
            } else {
                activity.findViewById<FrameLayout>(R.id.camera_view).apply {
                    (layoutParams as ConstraintLayout.LayoutParams).apply {
                        height = 0
                        width = ConstraintLayout.LayoutParams.MATCH_PARENT
                    }.let { layoutParams = it }
                }
            }
        }
    }
}
