/*
 * Drains the encoder's queue of pixel buffers on a worker loop and hands each converted frame to
 * the encoder with a timestamp measured from startTimeUs. After each drain it waits up to 500 ms
 * on pollingLock, so a notify on that lock wakes it early. The loop ends once it sees the thread's
 * interrupt flag, then logs the exit.
 */
package com.linecorp.yuki.live.android;

import com.linecorp.yuki.effect.android.YukiLogger;

import java.nio.IntBuffer;

final class MediaEncoderClosure2 implements Runnable {
    final com.linecorp.yuki.live.android.MediaEncoder encoder;

    MediaEncoderClosure2(final com.linecorp.yuki.live.android.MediaEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public final void run() {
        while (!Thread.interrupted()) {
            // Each buffer is copied into the shared rgbaBuffer before conversion, so frames go one
            // at a time. rgbaBuffer must have room for each polled array, or put throws
            // BufferOverflowException.
            while (!encoder.pixelQueue.isEmpty()) {
                final IntBuffer buffer = (IntBuffer) encoder.pixelQueue.poll();
                encoder.rgbaBuffer.asIntBuffer()
                        .put(buffer.array());
                final byte[] pixels = MediaEncoder.access$3000(encoder, encoder.rgbaBuffer.array(),
                        this.encoder.frameWidth, encoder.frameHeight);
                // startTimeUs times 1000 converts it to nanoseconds; the difference goes back to
                // microseconds for the encoder.
                final long timestamp = System.nanoTime() - encoder.startTimeUs * 1000L;
                // Example: startTimeUs 1000 and nanoTime 5,000,000 give 5,000,000 − 1,000,000 =
                // 4,000,000 ns, which is queued as 4000 µs.
                encoder.queueFrame(pixels, timestamp / 1000L);
            }
            synchronized (encoder.pollingLock) {
                try {
                    encoder.pollingLock.wait(500L);
                } catch (final InterruptedException e) {
                    // The caught exception cleared the interrupt flag, so pixelPollingThread is
                    // interrupted again. If this loop runs on that thread, the next
                    // Thread.interrupted check ends it.
                    encoder.pixelPollingThread.interrupt();
                }
            }
        }
        YukiLogger.log(encoder.tag, "read pixel polling worker run end");
    }
}
