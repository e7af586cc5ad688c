/*
 * Relays each touch event to the pinch-zoom listener's touchListener, passing the
 * container_overlay view as the target; that view is looked up again on every event.
 */
package com.linecorp.linecast.p7creator2

import android.view.MotionEvent
import com.linecorp.linecast.R
import com.linecorp.linecast.p7creator.ui.TouchableWrapperView

internal class TouchForwarder(
        private val activity: BroadCastingMainActivity2,
        private val pinchZoomListener: BroadCastingMainActivity2.PinchZoomListener
) : TouchableWrapperView.TouchListener {

    override fun onTouch(event: MotionEvent) {
        pinchZoomListener.touchListener.onTouch(activity.findViewById<TouchableWrapperView>(R.id.container_overlay), event)
    }
}
