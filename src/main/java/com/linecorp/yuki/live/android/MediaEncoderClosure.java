package com.linecorp.yuki.live.android;

final class MediaEncoderClosure implements Runnable {
    final com.linecorp.yuki.live.android.MediaEncoder encoder;

    MediaEncoderClosure(final com.linecorp.yuki.live.android.MediaEncoder encoder) {
        this.encoder = encoder;
    }

    // Posts message 1 to the encoder's handler every 10 ms until the encoder is stopped
    @Override
    public final void run() {
        // The stopped flag is read on every pass, so stopping takes effect within about one 10 ms
        // sleep.
        while (!encoder.stopped.get()) {
            encoder.handler.obtainMessage(1, null).sendToTarget();
            try {
                // An interrupt is swallowed, so only the stopped flag ends this loop.
                Thread.sleep(10L);
            } catch (final Exception e) {
            }
        }
    }
}
