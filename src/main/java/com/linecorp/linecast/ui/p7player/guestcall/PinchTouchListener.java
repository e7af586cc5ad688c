/*
 * Passes every touch event dispatched through a TouchableWrapperView to a ScaleGestureDetector,
 * and forwards multi-finger events to the fragment's camera effect service as pinches.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.linecorp.linecast.p7creator.ui.TouchableWrapperView;

final class PinchTouchListener implements TouchableWrapperView.DispatchTouchListener {
    final GuestCallFragment fragment;
    final ScaleGestureDetector scaleGestureDetector;

    PinchTouchListener(GuestCallFragment guestCallFragment, ScaleGestureDetector scaleGestureDetector) {
        this.fragment = guestCallFragment;
        this.scaleGestureDetector = scaleGestureDetector;
    }

    // Multi-touch events handled by the scale detector are forwarded to the camera effect
    @Override
    public void onDispatchTouch(MotionEvent event) {
        // The detector sees every event, including single-finger ones, because its call comes
        // first in the condition. Only events it reports as handled that carry two or more
        // pointers reach handlePinch.
        if (this.scaleGestureDetector.onTouchEvent(event) && event.getPointerCount() > 1) {
            this.fragment.cameraEffectService.handlePinch(event);
        }
    }
}
