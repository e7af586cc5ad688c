/*
 * Tracks pinch gestures for the guest call fragment through its busy flag. The flag is set at
 * gesture start and on each scale step, then cleared 100 ms after the gesture ends by a posted
 * ClearBusyRunnable. At the start of each pinch, an error message is shown if the camera effect
 * service reports that zoom is unsupported.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import android.view.ScaleGestureDetector;

import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.live.R;

final class PinchZoomListener implements ScaleGestureDetector.OnScaleGestureListener {
    final GuestCallFragment fragment;

    PinchZoomListener(GuestCallFragment guestCallFragment) {
        this.fragment = guestCallFragment;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        this.fragment.busy = true;
        // Returning false reports the step as not handled, so the detector keeps accumulating the
        // scale from the gesture start instead of resetting it.
        return false;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        this.fragment.busy = true;
        if (!this.fragment.cameraEffectService.isZoomSupported()) {
            DialogHelper.showMessage(R.string.recording_error_incamera_pinchin);
        }
        // Returning true lets the gesture continue even when zoom is unsupported, so the message
        // appears once per pinch while onScale keeps busy set.
        return true;
    }

    // The busy flag is cleared shortly after the gesture ends
    @Override
    public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        // busy stays true for 100 ms after the fingers lift. A new pinch within that window sets
        // it again, but the pending runnable still clears it when it runs.
        this.fragment.mainHandler.postDelayed(new ClearBusyRunnable(this), 100);
    }
}
