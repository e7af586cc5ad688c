package com.linecorp.linecast.prototype.preview;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

// Hands the texture view's surface to the preview player once it is available.
public final class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {
    final PreviewPlayer previewPlayer;
    final TextureView textureView;
    private Surface videoSurface;

    public PreviewSurfaceListener(PreviewPlayer previewPlayer, TextureView textureView) {
        this.previewPlayer = previewPlayer;
        this.textureView = textureView;
    }

    @Override public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Wraps the view's own surface texture, not the callback argument; previewPlayer.player
        // must already be set or this throws.
        videoSurface = new Surface(textureView.getSurfaceTexture());
        previewPlayer.player.setVideoSurface(videoSurface);
    }

    @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Detaches and releases the wrapping surface; returning true lets the view release the
        // surface texture.
        if (videoSurface != null) {
            previewPlayer.player.clearVideoSurface(videoSurface);
            videoSurface.release();
            videoSurface = null;
        }
        return true;
    }

    @Override public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
