package com.linecorp.linecast.prototype.preview;

import android.os.Handler;
import android.view.TextureView;

import com.github.rubensousa.previewseekbar.PreviewLoader;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

public final class PreviewPlayer implements PreviewLoader {

    public TextureView textureView;
    public String url;
    public SimpleExoPlayer player;

    private Handler handler = new Handler();

    /**
     * Builds the player on first use, loads url paused, and shows its frames on textureView once
     * the view's surface is available.
     */
    public final void prepare(TextureView textureView, String url) {
        this.textureView = textureView;
        this.url = url;
        if (player == null) {
            player = new SimpleExoPlayer.Builder(textureView.getContext()).build();
        }
        player.setPlayWhenReady(false);
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();

        PreviewSurfaceListener surfaceListener = new PreviewSurfaceListener(this, textureView);
        textureView.setSurfaceTextureListener(surfaceListener);
        if (textureView.isAvailable()) {
            surfaceListener.onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
        }
    }

    /**
     * Seeks to the given position, then keeps the player paused; does nothing while the
     * player is null.
     */
    @Override public final void loadPreview(long position, long max) {
        if (player == null) return;
        player.seekTo(position);
        player.setPlayWhenReady(false);
    }
}
