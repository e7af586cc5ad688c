/*
 * Rebuilds the renderer's recording swapper whenever the watched render target reports a new size;
 * the reported width and height are ignored.
 */
package com.linecorp.yuki.camera.effect.android.recorder;

import com.linecorp.opengl.RenderTarget;

final class RecordingResizeListener implements RenderTarget.SizeListener {
    final VideoTrackRenderer renderer;

    RecordingResizeListener(VideoTrackRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onSizeChanged(RenderTarget renderTarget, int w, int h) {
        renderer.recordingSwapper.update();
    }
}
