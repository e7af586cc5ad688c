/*
 * Turns orientation sensor events into display rotation changes. Every sensor event, and every
 * enable(), makes invalidate() read the default display's rotation. The listener is told only when
 * that rotation differs from the last stored value.
 */
package com.linecorp.andromeda.common.device;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import androidx.annotation.NonNull;

/**
 * Reports changes of the default display rotation to a listener.
 */
public final class OrientationMonitor extends OrientationEventListener {
    private final WindowManager windowManager;
    private final OnOrientationChangeListener listener;
    /**
     * -1 means unknown; disable() restores it, so the next enable() always reports the current
     * rotation.
     */
    private int rotation = -1;

    public OrientationMonitor(@NonNull Context context,
                              @NonNull OnOrientationChangeListener listener) {
        super(context);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.listener = listener;
    }

    public final int getRotation() {
        return rotation;
    }

    @Override
    public final void enable() {
        invalidate();
        super.enable();
    }

    @Override
    public final void disable() {
        super.disable();
        rotation = -1;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        // The sensor angle is ignored; only the display rotation matters.
        invalidate();
    }

    public final void invalidate() {
        int newRotation = windowManager.getDefaultDisplay().getRotation();
        if (rotation != newRotation) {
            rotation = newRotation;
            listener.onOrientationChanged(rotation);
        }
    }

    public interface OnOrientationChangeListener {
        void onOrientationChanged(int surfaceRotation);
    }
}
