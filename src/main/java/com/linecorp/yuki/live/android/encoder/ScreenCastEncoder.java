/*
 * Video encoder for screen capture: a MediaProjection virtual display renders straight into the
 * codec input surface created by the base start. A polling thread then drains codec output until
 * stop is requested. Texture frames from the encode path are never encoded.
 */
package com.linecorp.yuki.live.android.encoder;

import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;

import com.linecorp.opengl.TextureFrame;
import com.linecorp.yuki.effect.android.YukiLog2;

import java.util.concurrent.atomic.AtomicBoolean;

public class ScreenCastEncoder extends MediaEncoder {
    static final String TAG = "g";

    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;

    /**
     * Set by stop() and read by the polling thread as its exit signal.
     */
    AtomicBoolean stopRequested = new AtomicBoolean(false);

    public ScreenCastEncoder(CameraSource cameraSource, String url, boolean isCollabo, MediaProjection mediaProjection) {
        super(cameraSource, url, true, isCollabo);
        this.mediaProjection = mediaProjection;
    }

    /**
     * A repeat call while a display exists returns at once. The base start must have produced both
     * mediaInfo and the input surface, or an IllegalStateException is thrown.
     */
    @Override
    public void start() {
        if (this.virtualDisplay != null) {
            return;
        }

        super.start();

        if (mediaInfo == null || inputSurface == null)
            throw new IllegalStateException();

        if (this.virtualDisplay == null) {
            try {
                // The display takes the encoding size, the dpi with 0 replaced by 1, and flag 1,
                // and draws into inputSurface.
                this.virtualDisplay = this.mediaProjection.createVirtualDisplay(
                        TAG + "-display",
                        mediaInfo.getEncodingWidth(),
                        mediaInfo.getEncodingHeight(),
                        mediaInfo.getDpi() == 0 ? 1 : mediaInfo.getDpi(),
                        1, inputSurface, null, null);
            } catch (SecurityException e) {
                // If the projection is refused, the polling thread is never started.
                YukiLog2.debug(TAG, "Invalid media projection - SecurityException");
                return;
            }
        }
        stopRequested.set(false);
        new Thread(new ScreenCastEncoder$1(this)).start();

        new StringBuilder("created virtual display: ").append(this.virtualDisplay);
    }

    /**
     * The base encoder is stopped before the display, then the polling loop is told to exit.
     */
    @Override
    public void stop() {
        super.stop();
        stopRequested.set(true);

        if (this.virtualDisplay != null) {
            this.virtualDisplay.release();
            this.virtualDisplay = null;
        }
        YukiLog2.debug(TAG, "stop screen cast(-)");
    }

    /**
     * Counts each texture frame as an input error, and counts it toward the queue size while not
     * started. It returns false for every frame.
     */
    @Override
    protected final boolean processFrame(TextureFrame frame) {
        stats.videoInputErrorCount++;
        if (!started) {
            stats.videoQueueSize++;
        }
        return false;
    }
}
