/*
 * Wraps a native converter handle: open builds it from JSON and a format code, process feeds it
 * byte buffers, and close frees it. A zero handle means no converter.
 */
package com.linecorp.parfait;

import java.io.Closeable;

public class LivePcmConverter implements Closeable {
    static {
        System.loadLibrary("parfait-lib");
    }

    protected long handle;

    public final void open(String json, int formatCode) {
        // Frees any earlier converter first, so a failed open leaves none and process then does
        // nothing.
        close();

        final long handle = FromJson(json, formatCode);
        if (handle != 0) {
            this.handle = handle;
        }
    }

    public final void process(byte[] pcmData, int readByte, int formatCode) {
        if (handle != 0) {
            // Halves the byte count into samples at two bytes each, e.g. 4096 bytes give 2048; an
            // odd 5 gives 2.
            Process(handle, pcmData, readByte / 2, formatCode);
        }
    }

    @Override
    public void close() {
        if (handle != 0) {
            CleanUp(handle);
            Release(handle);
            // Zeroing makes a repeated close, or the close inside open, do nothing.
            handle = 0;
        }
    }

    private static native long FromJson(String type, int code);

    private static native void CleanUp(long handle);

    private static native void Process(long pointer, byte[] buffer, int readSampleCount, int code);

    private static native void Release(long handle);
}
