/*
 * Runnable that records a failed hand gesture tracker setup by passing false to the owner's effect
 * service; it does nothing when no effect service exists.
 */
package com.linecorp.yuki.camera.effect.android;

import com.linecorp.yuki.effect.android.YukiEffectService;
import com.linecorp.yuki.handgesture.HandGestureTracker.HandGestureListener;

final class HandGestureInitFailedTask implements Runnable {
    final YukiCameraEffectService owner;

    HandGestureInitFailedTask(YukiCameraEffectService owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        YukiEffectService effect = this.owner.getEffectService();
        // Short-circuiting keeps the order safe: the setter runs only when effect is non-null, and
        // the listener is read only when the setter returns false.
        if (effect != null && !effect.setHGRInitializeResult(false) && this.owner.handGestureListener != null) {
            HandGestureListener listener = this.owner.handGestureListener;
        }
    }
}
