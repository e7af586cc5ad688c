/*
 * Mutable holder for media options: label, mode, URI, camera-facing category, start and end times
 * in microseconds, intensity, an enabled switch and fps. Each helper writes one fixed value: mode
 * 1, fps 24, enabled true, or -1 for either time.
 */
package com.linecorp.yuki.camera.effect.android.model;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.yuki.camera.effect.android.media.CaptureIntents;

public final class EffectOptions {

    @Nullable
    public String label;

    @Nullable
    public int mode;

    @NonNull
    private Uri uri;

    @NonNull
    public CaptureIntents.CameraFacing2 category;

    @Nullable
    public long startTimeUs;

    @Nullable
    public long endTimeUs;

    /**
     * Until changed, the options are disabled with zero intensity and zero fps.
     */
    public float intensity = 0F;

    public boolean enabled = false;

    public int fps = 0;

    public final void setLabel(@Nullable final String label) {
        this.label = label;
    }

    public final void setModeDefault() {
        this.mode = 1;
    }

    public final void resetStartTime() {
        this.startTimeUs = -1L;
    }

    public final void resetEndTime() {
        this.endTimeUs = -1L;
    }

    public final void setUri(@NonNull final Uri uri) {
        this.uri = uri;
    }

    public final void enable() {
        this.enabled = true;
    }

    public final void setDefaultFps() {
        this.fps = 24;
    }
}
