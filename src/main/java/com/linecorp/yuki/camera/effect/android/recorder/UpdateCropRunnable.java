/*
 * Applies a new target rotation and crop to a renderer. If the renderer has a display swapper, it
 * pushes copies of both values into that swapper and rebuilds it.
 */
package com.linecorp.yuki.camera.effect.android.recorder;

import android.graphics.Rect;
import android.graphics.RectF;

import com.linecorp.opengl.swap.Swapper;

public final class UpdateCropRunnable implements Runnable {
    final VideoTrackRenderer renderer;
    final int rotation;
    final Rect rect;

    public UpdateCropRunnable(VideoTrackRenderer renderer, int rotation) {
        this.renderer = renderer;
        this.rotation = rotation;
        this.rect = null;
    }

    @Override
    public void run() {
        renderer.targetRotation = rotation;

        if (rect == null) {
            renderer.targetCropRect = null;
        } else {
            renderer.targetCropRect = new RectF(rect);
        }

        // Without a display swapper the values are only stored, and createTargetFrameBuffer later
        // builds the swapper from targetCropRect and targetRotation.
        if (renderer.displaySwapper != null) {
            Swapper swapper = renderer.displaySwapper;
            RectF crop = renderer.targetCropRect;
            int targetRotation = renderer.targetRotation;
            if (crop == null) {
                swapper.cropRect = null;
            } else {
                // Copying keeps the swapper's crop independent of later changes to the renderer's
                // rectangle.
                swapper.cropRect = new RectF(crop);
            }
            swapper.rotation = targetRotation;
            swapper.update();
        }
    }
}
