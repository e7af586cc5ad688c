/*
 * A worker drains the encoder's pixelQueue, converts each frame and hands it to queueFrame with a
 * timestamp. Between drains it waits on pollLock for up to 500 ms, so a notify can wake it early.
 * It stops once the thread's interrupt flag is seen.
 */
package com.linecorp.yuki.live.android.encoder;

import com.linecorp.yuki.effect.android.YukiLogger;

import java.nio.IntBuffer;

final class MediaEncoderClosure implements Runnable {
    final MediaEncoder encoder;

    MediaEncoderClosure(MediaEncoder encoder) {
        this.encoder = encoder;
    }

    @Override
    public final void run() {
        while (!Thread.interrupted()) {
            while (!encoder.pixelQueue.isEmpty()) {
                IntBuffer buffer = encoder.pixelQueue.poll();

                // copy the polled pixels into the shared byte buffer
                encoder.byteBuffer
                        .asIntBuffer()
                        .put(buffer.array());
                byte[] argb = MediaEncoder.access$3000(encoder,
                        encoder.byteBuffer.array(),
                        encoder.width,
                        encoder.height);
                // Subtracting the start time, converted from microseconds to nanoseconds, gives
                // elapsed nanoseconds; dividing by 1000 passes microseconds, so 33,000,000 ns
                // becomes 33,000.
                long pts = System.nanoTime() - encoder.startTimeUs * 1000L;

                encoder.queueFrame(argb, pts / 1000L);
            }

            synchronized (encoder.pollLock) {
                try {
                    encoder.pollLock.wait(500);
                } catch (InterruptedException e) {
                    // Catching the exception clears the interrupt flag. Setting it again on
                    // pollingThread lets the outer Thread.interrupted() check end the loop when
                    // pollingThread is the thread running this loop.
                    encoder.pollingThread.interrupt();
                }
            }
        }
        YukiLogger.debug(encoder.logTag, "read pixel polling worker run end");
    }
}
