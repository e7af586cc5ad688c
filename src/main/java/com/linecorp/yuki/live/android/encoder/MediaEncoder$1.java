/*
 * Drains queued RGBA pixel buffers into the encoder on a background thread, converting and
 * timestamping each frame before encoding it. The worker shares pixelQueue, pixelBuffer and
 * pixelLock with its MediaEncoder and sleeps on pixelLock between drains.
 */
package com.linecorp.yuki.live.android.encoder;

import com.linecorp.yuki.effect.android.YukiLog2;

import java.nio.IntBuffer;

final class MediaEncoder$1 implements Runnable {
    final MediaEncoder encoder;

    MediaEncoder$1(MediaEncoder mediaEncoder) {
        this.encoder = mediaEncoder;
    }

    @Override
    public final void run() {
        // The thread ends once its interrupt flag is seen here. A producer can wake it early by
        // notifying pixelLock; otherwise it rechecks the queue every 500 ms.
        while (!Thread.interrupted()) {
            while (!this.encoder.pixelQueue.isEmpty()) {
                IntBuffer buffer = (IntBuffer) this.encoder.pixelQueue.poll();
                // Every frame is copied through the same pixelBuffer, so frames are converted one
                // at a time and in queue order.
                this.encoder.pixelBuffer.asIntBuffer().put(buffer.array());
                byte[] pixels = MediaEncoder.convertPixels(this.encoder, this.encoder.pixelBuffer.array(),
                        this.encoder.pixelWidth, this.encoder.pixelHeight);
                long elapsed = System.nanoTime() - this.encoder.startRecordTimeUs * 1000L;
                this.encoder.encodePixels(pixels, elapsed / 1000L);
            }
            synchronized (this.encoder.pixelLock) {
                try {
                    this.encoder.pixelLock.wait(500L);
                } catch (InterruptedException unused) {
                    this.encoder.pollingThread.interrupt();
                }
            }
        }
        YukiLog2.debug(this.encoder.tag, "read pixel polling worker run end");
    }
}
