/*
 * Thread factory that gives every executor thread created for EncoderService the name
 * "EncoderService".
 */
package com.linecorp.yuki.live.android.encoder;

import java.util.concurrent.ThreadFactory;

final class EncoderService$2 implements ThreadFactory {
    final EncoderService service;

    EncoderService$2(EncoderService encoderService) {
        this.service = encoderService;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "EncoderService");
    }
}
