/*
 * Adapts a renderer pixel-read callback to a CameraRecordingView.FrameListener, passing the two
 * ints and the buffer from onPixelsRead to onFrame unchanged, with the view, state and rect
 * captured at construction.
 */
package com.linecorp.yuki.camera.effect.android.recording;

import android.graphics.Rect;

import com.linecorp.yuki.camera.android.CameraState;
import com.linecorp.yuki.camera.effect.android.recorder.VideoTrackRenderer;

import java.nio.ByteBuffer;

// Hands pixels read back from the renderer to the frame listener.
public final class A2Closure implements VideoTrackRenderer.PixelReadListener {
    final CameraRecordingView cameraRecordingView;
    final CameraRecordingView.FrameListener listener;
    final CameraState state;
    final Rect rect;

    public A2Closure(CameraRecordingView cameraRecordingView, CameraRecordingView.FrameListener paramFrameListener, CameraState paramCameraState, Rect paramRect)
    {
        this.cameraRecordingView = cameraRecordingView;
        listener = paramFrameListener;
        state = paramCameraState;
        rect = paramRect;
    }

    @Override
    public final void onPixelsRead(int paramInt1, int paramInt2, ByteBuffer paramByteBuffer)
    {
        // With a null listener, a pixel read is silently dropped rather than throwing.
        if (listener != null) {
            listener.onFrame(paramInt1, paramInt2, paramByteBuffer);
        }
    }
}
