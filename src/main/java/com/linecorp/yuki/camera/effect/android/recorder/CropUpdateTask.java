/*
 * Applies a crop rectangle to a FrameRenderer: null clears the renderer's content rect, any other
 * rect is copied into it, and the transform is then recomputed.
 */
package com.linecorp.yuki.camera.effect.android.recorder;

import android.graphics.RectF;

final class CropUpdateTask implements Runnable {
    final FrameRenderer frameRenderer;
    final RectF rect;

    CropUpdateTask(FrameRenderer frameRenderer, RectF rect) {
        this.frameRenderer = frameRenderer;
        this.rect = rect;
    }

    @Override
    public void run() {
        if (rect == null) {
            frameRenderer.contentRect = null;
        } else {
            if (frameRenderer.contentRect == null) {
                frameRenderer.contentRect = new RectF();
            }
            // RectF.set copies the four edges, so later edits to the caller's rect do not reach
            // the renderer.
            frameRenderer.contentRect.set(rect);
        }
        frameRenderer.currentTarget();
    }
}
