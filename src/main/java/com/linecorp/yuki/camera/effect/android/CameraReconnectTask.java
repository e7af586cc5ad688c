/*
 * Runnable that tries to reconnect the shared camera singleton, switching it to CAMERA1 first when
 * asked. It then bumps the owning listener's retry counter, which onFail compares against its
 * limit.
 */
package com.linecorp.yuki.camera.effect.android;

import com.linecorp.yuki.camera.android.CameraType;
import com.linecorp.yuki.camera.android.YukiCameraSingletonService;

final class CameraReconnectTask implements Runnable {
    final CameraServiceEventListener outer;
    final boolean useCamera1;

    CameraReconnectTask(CameraServiceEventListener outer, boolean useCamera1) {
        this.outer = outer;
        this.useCamera1 = useCamera1;
    }

    @Override
    public final void run() {
        try {
            if (this.useCamera1) {
                YukiCameraSingletonService.getInstance().setCameraType(CameraType.CAMERA1);
            }
            YukiCameraSingletonService.getInstance().reconnectCamera();
        } catch (Exception e) {
            // a failed reconnect still counts as an attempt
        }
        // The counter is incremented after the try block, so it goes up whether the reconnect
        // succeeded or threw.
        this.outer.retryCount.incrementAndGet();
    }
}
