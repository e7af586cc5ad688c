/*
 * Thread factory for the encoder service's single-thread executor; each thread it creates is named
 * with EncoderService.TAG.
 */
package com.linecorp.yuki.live.android.encoder;

import java.util.concurrent.ThreadFactory;

final class EncoderThreadFactory implements ThreadFactory {
    final EncoderService encoderService;

    EncoderThreadFactory(EncoderService encoderService) {
        this.encoderService = encoderService;
    }

    @Override
    public final Thread newThread(Runnable r) {
        return new Thread(r, EncoderService.TAG);
    }
}
