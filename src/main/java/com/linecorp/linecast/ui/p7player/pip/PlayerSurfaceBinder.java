/*
 * Connects a VideoPlayer to a TextureView's surface and then runs a caller's follow-up, such as
 * preparing the stream. surfacePending is true from attachSurface until a surface has been handed
 * to the player. setSurface returns early, leaving it pending, while the texture is unavailable,
 * so a later call from the texture listener can finish the job.
 */
package com.linecorp.linecast.ui.p7player.pip;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.linecorp.videoplayer.VideoPlayer;

final public class PlayerSurfaceBinder {

    public boolean surfacePending = false;

    private String tag;

    public PlayerSurfaceBinder(String tag) {
        this.tag = tag;
    }

    public void attachSurface(VideoPlayer player,
                              TextureView textureView, final Runnable successRunnable) {
        surfacePending = true;
        setSurface(player, textureView, successRunnable);
    }

    /**
     * Static, so the binder's state plays no part. It calls prepare only with a player, a
     * non-empty stream key and canPrepare's consent, and returns whether prepare was called.
     */
    public static boolean prepareIfPossible(VideoPlayer player, String streamKey) {
        if (player == null) {
            return false;
        }

        if (TextUtils.isEmpty(streamKey)) {
            return false;
        }

        if (canPrepare(player)) {
            player.prepare(Uri.parse(streamKey));
            return true;
        }

        return false;
    }

    private static boolean canPrepare(VideoPlayer videoPlayer) {
        if (videoPlayer == null) {
            return false;
        }


        // Below Android M, a player whose name starts with YukiVideoPlayer may always prepare.
        // Otherwise prepare is allowed only while the player is not playing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            String playerName = videoPlayer.getPlayerName();
            if (!TextUtils.isEmpty(playerName)) {
                if (playerName.startsWith("YukiVideoPlayer")) {
                    return true;
                }
            }
        }

        return !videoPlayer.isPlaying();
    }

    public void setSurface(VideoPlayer player,
                                TextureView playerVideoTextureView,
                                final Runnable successRunnable) {
        if (player == null) {
            return;
        }

        if (playerVideoTextureView == null) {
            return;
        }

        if (!playerVideoTextureView.isAvailable()) {
            // do nothing
            return;
        }

        // An IllegalStateException from creating or setting the surface is swallowed. The flag is
        // still cleared and successRunnable still runs.
        Surface surface = null;
        try {
            SurfaceTexture surfaceTexture = playerVideoTextureView.getSurfaceTexture();
            surface = new Surface(surfaceTexture);
            player.setSurface(surface);
        } catch (IllegalStateException e) {
            // the surface could not be attached; carry on
            if (surface != null) {
                surface.release();
            }
        }

        surfacePending = false;

        if (successRunnable != null) {
            successRunnable.run();
        }
    }
}
