/*
 * Attaches a video player's output to a TextureView's surface and starts playback of a stream URL.
 * bindSurface marks a bind as in progress and tries it at once; the flag clears only once a bind
 * reaches the surface step. play only prepares a player that counts as idle and picks RTMP or HLS
 * from the URL.
 */
package com.linecorp.linecast.ui.p7player.pip;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.linecorp.videoplayer.ContentType;
import com.linecorp.videoplayer.VideoPlayer;

public final class VideoSurfaceBinder {
    /**
     * Stays true after bindSurface when the player or view is missing or the view has no surface
     * yet, until a later bind gets through.
     */
    public boolean binding = false;

    private String tag;

    public VideoSurfaceBinder(String tag) {
        this.tag = tag;
    }

    public final void bindSurface(VideoPlayer player, TextureView view, final Runnable onSurfaceBound) {
        binding = true;
        bindSurfaceNow(player, view, onSurfaceBound);
    }

    public final void bindSurfaceNow(VideoPlayer player, final TextureView view, final Runnable onSurfaceBound) {
        if (player == null || view == null) {
            return;
        }

        // Without an available SurfaceTexture no Surface can be built, so the bind is left
        // pending.
        if (!view.isAvailable()) {
            return;
        }

        final Surface surface = new Surface(view.getSurfaceTexture());
        try {
            player.setSurface(surface);
        } catch (IllegalStateException ise) {
            // The rejected Surface is released here; the flag is still cleared and the callback
            // still runs below.
            surface.release();
        }

        binding = false;

        if (onSurfaceBound != null) {
            onSurfaceBound.run();
        }
    }

    private static boolean isIdle(VideoPlayer videoPlayer) {
        if (videoPlayer == null) {
            return false;
        }
        // Below API 23, a player whose name has the checked prefix counts as idle even while
        // playing.
        if (Build.VERSION.SDK_INT < 23) {
            final String vendorPlayerName = videoPlayer.getPlayerName();
            if (!TextUtils.isEmpty(vendorPlayerName) && vendorPlayerName.startsWith("YukiVideoPlayer")) {
                return true;
            }
        }

        return !videoPlayer.isPlaying();
    }

    public static boolean play(VideoPlayer videoPlayer, String url) {
        if (videoPlayer == null || TextUtils.isEmpty(url)) {
            return false;
        }

        if (!isIdle(videoPlayer)) {
            return false;
        }
        // A URL starting with "rtmp" is prepared as RTMP; any other, such as an .m3u8 one, as HLS.
        videoPlayer.prepareWithContentType(
                Uri.parse(url),
                url.startsWith("rtmp") ? ContentType.RTMP : ContentType.HLS);
        return true;
    }
}
