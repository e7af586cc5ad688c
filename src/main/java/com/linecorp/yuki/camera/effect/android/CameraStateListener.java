/*
 * Callbacks for camera size changes, leveled state messages and readiness.
 */
package com.linecorp.yuki.camera.effect.android;

import androidx.annotation.NonNull;

public interface CameraStateListener {
    void onSizeChanged(int width, int height);

    void onMessage(int state, int level, @NonNull String message);

    void onReady();
}
