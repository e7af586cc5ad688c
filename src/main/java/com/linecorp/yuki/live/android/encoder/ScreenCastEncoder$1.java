/*
 * Polls the screen-cast encoder until stop is requested, draining its codec queue while it is
 * started.
 */
package com.linecorp.yuki.live.android.encoder;

import android.util.Log;

import com.linecorp.yuki.effect.android.YukiLog2;

final class ScreenCastEncoder$1 implements Runnable {
    final ScreenCastEncoder encoder;

    ScreenCastEncoder$1(ScreenCastEncoder screenCastEncoder) {
        this.encoder = screenCastEncoder;
    }

    @Override
    public final void run() {
        // Each pass holds syncLock, so draining never overlaps with other code that locks it. A 10
        // ms sleep between passes limits the loop to about 100 drains a second.
        while (!this.encoder.stopRequested.get()) {
            synchronized (this.encoder.syncLock) {
                if (this.encoder.started) {
                    try {
                        this.encoder.consumeQueue2();
                    } catch (Exception e) {
                        // Exceptions are logged and the loop continues; only stopRequested ends
                        // it.
                        YukiLog2.error(ScreenCastEncoder.TAG, Log.getStackTraceString(e));
                    }
                }
            }
            try {
                Thread.sleep(10L);
            } catch (Exception unused) {
            }
        }
    }
}
