/*
 * Auto-plays the video of the list item nearest the vertical middle of a RecyclerView once
 * scrolling comes to rest, using one shared VideoPlayer held weakly. attach registers this as the
 * scroll listener, unwraps the adapter and hooks up the player listener. When scrolling goes idle,
 * or after the next layout if playOnLayout was called, autoPlayVisibleItem picks a position and
 * hands it to playItem. playItem stops the current playback, wraps the new row's views in a
 * PlayerViewHolder, prepares the player and, unless repeat is on, starts a five-minute timer that
 * stops playback. The player and surface listeners switch the thumbnail and connect the
 * TextureView's surface through updatePlayerSurface, and detach and stopPlayback reset this state.
 */
package com.linecorp.linecast.ui.common.listing;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media.R;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.common.recycler.AdapterWrapper;
import com.linecorp.linecast.util.ImageFitMatrix;
import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.videoplayer.VideoPlayerListener;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class AutoPlayScrollListener extends RecyclerView.OnScrollListener {
    private static final String tag = AutoPlayScrollListener.class.getSimpleName();
    /**
     * Playback without repeat stops after this long: 5 minutes, or 300000 ms.
     */
    private static final long autoPlayDelayMillis = TimeUnit.MINUTES.toMillis(5);

    private RecyclerView recyclerView;
    private ListingAdapter2 adapter;
    /**
     * Held weakly, so this listener does not keep the player alive; most uses check it for null.
     */
    private WeakReference<VideoPlayer> playerRef;

    private boolean repeat = false;
    /**
     * The item and row now playing; null means nothing is playing, and each player callback
     * returns early in that case.
     */
    private PlayerViewHolder currentHolder;

    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Recomputed on each autoPlayVisibleItem call as half the list's measured height;
     * findCenteredPosition compares item bottoms against it.
     */
    private int halfViewportHeight;
    /**
     * Last video size reported by the player; onVideoSizeChanged writes it.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * True once a Surface built from the current texture has been given to the player; it is reset
     * whenever the surface is cleared.
     */
    private boolean surfaceSet = false;
    /**
     * Surface wrapper owned by this class; it is released before being replaced and when the
     * texture goes away.
     */
    private Surface playerSurface;
    /**
     * Timer for the automatic stop; stopPlayback cancels it and sets it to null.
     */
    Timer delayTimer;

    private VideoPlayerListener playerListener = new VideoPlayerListener() {
        @Override
        public void onPreparing(VideoPlayer player) {
            PlayerViewHolder holder = currentHolder;
            if (holder == null) {
                return;
            }

            // The thumbnail covers the video while the player prepares.
            holder.getThumbnailView().setVisibility(View.VISIBLE);
        }

        @Override
        public void onPrepared(VideoPlayer player) {
            // Playback starts as soon as preparation ends.
            player.start();
        }

        @Override
        public void onBuffering(VideoPlayer player) {
            PlayerViewHolder holder = currentHolder;
            if (holder == null) {
                return;
            }

            holder.getThumbnailView().setVisibility(View.VISIBLE);
        }

        @Override
        public void onPlaying(VideoPlayer player, boolean playWhenReady) {
            PlayerViewHolder holder = currentHolder;
            if (holder == null) {
                return;
            }

            TextView titleView = holder.getTitleView();
            ImageView previewView = holder.getThumbnailView();
            TextureView textureView = holder.getVideoView();

            // With the debug flag on, the title turns green while playing and red on error.
            if (FeatureFlags.enableAutoPlayDebugMenu.isEnabled()) {
                titleView.setTextColor(0xff00ff00);
            }

            // With no texture available there is no surface yet; surfaceListener hands the surface
            // over when the texture appears.
            if (!textureView.isAvailable()) {
                return;
            }

            updatePlayerSurface(textureView.getSurfaceTexture());

            // Fade out the thumbnail once the video is playing
            if (holder != null) {
                // Fades the thumbnail out over 1000 ms, then hides it and restores full alpha so
                // it is opaque the next time it is shown.
                final ImageView thumbnail = holder.getThumbnailView();
                thumbnail.animate().alpha(0.0f).setDuration(1000).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(final Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        thumbnail.setVisibility(View.INVISIBLE);
                        thumbnail.setAlpha(1.0f);
                    }

                    @Override
                    public void onAnimationCancel(final Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(final Animator animation) {

                    }
                }).start();
            }
        }

        @Override
        public void onPaused(VideoPlayer player) {
            PlayerViewHolder holder = currentHolder;
            if (holder == null) {
                return;
            }

            holder.getThumbnailView().setVisibility(View.VISIBLE);
        }

        @Override
        public void onCompletion(VideoPlayer player) {
            PlayerViewHolder holder = currentHolder;
            if (holder == null) {
                return;
            }

            holder.getThumbnailView().setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(VideoPlayer player, Throwable e) {
            PlayerViewHolder holder = currentHolder;
            if (holder == null) {
                return;
            }

            TextView titleView = holder.getTitleView();
            ImageView previewView = holder.getThumbnailView();

            previewView.setVisibility(View.VISIBLE);

            if (FeatureFlags.enableAutoPlayDebugMenu.isEnabled()) {
                titleView.setTextColor(0xffff0000);
            }
        }

        @Override
        public void onIOError(VideoPlayer player, int what, String reason) {
            PlayerViewHolder holder = currentHolder;
            if (holder == null) {
                return;
            }

            TextView titleView = holder.getTitleView();
            ImageView previewView = holder.getThumbnailView();

            previewView.setVisibility(View.VISIBLE);

            if (FeatureFlags.enableAutoPlayDebugMenu.isEnabled()) {
                titleView.setTextColor(0xffff0000);
            }
        }

        @Override
        public void onVolumeChanged(VideoPlayer player, int volume) {
        }


        @Override
        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
            PlayerViewHolder holder = currentHolder;
            if (holder == null) {
                return;
            }

            TextureView textureView = holder.getVideoView();
            if (width <= 0 || height <= 0 || textureView == null) {
                return;
            }

            videoWidth = width;
            videoHeight = height;

            // The fit transform is built from the TextureView's current size and the reported
            // video size; zero or negative sizes were rejected above.
            textureView.setTransform(new ImageFitMatrix(textureView.getWidth(), textureView.getHeight(), width, height)
                    .createMatrix());
        }

        @Override
        public void onFpsChanged(int width, int height) {
        }

        @Override
        public void onPlayerReady(VideoPlayer player) {
        }

        @Override
        public void onShouldStartPlayback(long seekTime, boolean isReset, boolean isEndOfMedia) {
        }

        @Override
        public void onShouldContinueLoading(long seekTime, String reason, boolean isTimeout, boolean isStartOfMedia) {
        }

        @Override
        public void onTracksSelected(long audioBitrate, long audioCodec, long videoBitrate, long videoCodec, long frameRate) {
        }
    };

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Without a live player or a current video view, the new surface is not handed over.
            if (playerRef == null) {
                return;
            }

            VideoPlayer player = playerRef.get();
            if (player == null) {
                return;
            }

            PlayerViewHolder holder = currentHolder;
            TextureView videoView = holder != null ? holder.getVideoView() : null;
            if (videoView == null) {
                return;
            }

            updatePlayerSurface(surface);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Keep the surface listener while the player is still playing.
            updatePlayerSurface(null);
            VideoPlayer player = playerRef.get();
            PlayerViewHolder holder = currentHolder;
            // Returning true lets the TextureView release its SurfaceTexture; the listener is
            // removed only when the holder, the view and the player all exist and the player is
            // not playing.
            if (holder == null || holder.getVideoView() == null || player == null || player.isPlaying()) {
                return true;
            }

            holder.getVideoView().setSurfaceTextureListener(null);
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Must run after the RecyclerView has its adapter, which must be a ListingAdapter2 or an
     * AdapterWrapper around one, or the cast fails; repeat chooses looping playback over the timed
     * stop.
     */
    public final void attach(RecyclerView recyclerView, VideoPlayer player, boolean repeat) {
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(this);
        RecyclerView.Adapter rawAdapter = this.recyclerView.getAdapter();
        if (rawAdapter instanceof AdapterWrapper) {
            this.adapter = (ListingAdapter2) ((AdapterWrapper) rawAdapter).wrapped;
        } else {
            this.adapter = (ListingAdapter2) rawAdapter;
        }

        playerRef = new WeakReference<>(player);
        if (player != null) {
            player.setVideoPlayerListener(playerListener);
        }
        this.repeat = repeat;
    }

    /**
     * playerRef is set to null before stopPlayback, so that call resets the timer and views but
     * does not release the player or its surface.
     */
    public final void detach() {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(this);
        }

        this.recyclerView = null;
        this.adapter = null;

        if (playerRef != null && playerRef.get() != null) {
            playerRef.get().setVideoPlayerListener(null);
        }
        this.playerRef = null;

        stopPlayback();
    }

    /**
     * Defers autoplay to the next global layout, for when the rows are not laid out yet; the
     * listener removes itself on its first call, so it runs only once.
     */
    public final void playOnLayout() {
        if (this.recyclerView == null) {
            return;
        }

        final RecyclerView observedView = this.recyclerView;
        ViewTreeObserver observer = this.recyclerView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed through the captured view, because the recyclerView field may have
                // changed or been set to null by detach since then.
                observedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (AutoPlayScrollListener.this.recyclerView == null) {
                    return;
                }
                autoPlayVisibleItem(recyclerView);
            }
        });
    }

    /**
     * Example: in ENABLE_ONLY_WIFI mode a metered active network returns false; any mode other
     * than the two listed turns autoplay off.
     */
    private boolean isAutoPlayAllowed() {
        if (this.recyclerView == null) {
            return false;
        }

        switch (LineCastApp.getSession().getAutoPlayMode()) {
            case ENABLE_ALWAYS:
                return true;
            case ENABLE_ONLY_WIFI:
                final ConnectivityManager ccm = (ConnectivityManager) this.recyclerView.getContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                return !ccm.isActiveNetworkMetered();
            default:
                return false;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (!isAutoPlayAllowed()) {
            return;
        }

        // Only a real change of state is handled, and only a change to IDLE starts autoplay.
        if (scrollState != newState) {
            Logger.debug(tag, "onScrollStateChanged: " + newState);
            scrollState = newState;
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                autoPlayVisibleItem(recyclerView);
            }
        }
    }

    private void autoPlayVisibleItem(RecyclerView recyclerView) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }

        if (!isAutoPlayAllowed()) {
            return;
        }

        // Example: a list measured at 1200 px gives 600, and the first visible row whose bottom
        // reaches 600 px is chosen.
        halfViewportHeight = recyclerView.getMeasuredHeight() / 2;
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = findCenteredPosition(lm);

        // A position of -1, meaning no row was found, changes nothing and leaves any current
        // playback running.
        if (position >= 0 && position < adapter.getItemCount()) {
            Object item = adapter.items.get(position);
            if (item instanceof ContentSource) {
                playItem((ContentSource) item, position);
                return;
            }
            // If the chosen row is not playable, the row just above it is tried; if neither is
            // playable, playback stops.
            if (position - 1 >= 0) {
                --position;
                item = adapter.items.get(position);
                if (item instanceof ContentSource) {
                    playItem((ContentSource) item, position);
                    return;
                }
            }
            stopPlayback();
        }
    }

    /**
     * Returns early, leaving the current video as it is, when the player is gone, the item has no
     * URL or the same URL is already playing.
     */
    private void playItem(ContentSource item, int position) {
        if (playerRef == null) {
            return;
        }

        VideoPlayer player = playerRef.get();
        if (player == null) {
            return;
        }

        String url = item.getPlayUrl();
        if (url == null) {
            return;
        }

        String currentUrl = null;
        if (currentHolder != null) {
            currentUrl = currentHolder.item.getPlayUrl();
            if (currentUrl.equals(url)) {
                return;
            }
        }
        // The old video stops before the new row is looked up, so if that row has no view holder,
        // playback simply ends.
        stopPlayback();

        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return;
        }

        final PlayerViewHolder currentHolder = new PlayerViewHolder(item, holder.itemView);
        TextureView textureView = currentHolder.getVideoView();
        if (textureView == null) {
            return;
        }

        if (url.equals(currentUrl) && videoWidth > 0 && videoHeight > 0) {
            textureView.setTransform(new ImageFitMatrix(textureView.getWidth(), textureView.getHeight(), videoWidth, videoHeight)
                    .createMatrix());
        }

        // The listener is set again because stopPlayback clears it when it releases the player.
        player.setVideoPlayerListener(playerListener);
        textureView.setSurfaceTextureListener(surfaceListener);
        player.prepareWithContentType(Uri.parse(item.getPlayUrl()), item.getContentType());
        player.setStreamId(item.getUrl());
        this.currentHolder = currentHolder;
        // With repeat on, the player gets repeat mode 1 and no timer; otherwise a one-shot timer
        // stops playback after autoPlayDelayMillis and the repeat mode is 0.
        if (repeat) {
            player.setRepeatMode(1);
        } else {
            delayTimer = new Timer();
            delayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer runs off the UI thread, so stop playback on the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            stopPlayback();
                        }
                    });
                }
            }, autoPlayDelayMillis);
            player.setRepeatMode(0);
        }
    }

    /**
     * With nothing playing, this only cancels the timer.
     */
    public final void stopPlayback() {
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
        if (currentHolder == null) {
            return;
        }

        TextView titleView = currentHolder.getTitleView();

        if (FeatureFlags.enableAutoPlayDebugMenu.isEnabled() && titleView != null) {
            titleView.setTextColor(Color.WHITE);
        }

        if (playerRef != null) {
            VideoPlayer currentPlayer = playerRef.get();
            if (currentPlayer != null) {
                // The surface is detached and its wrapper released before the player is released;
                // the listener is cleared last.
                updatePlayerSurface(null);
                currentPlayer.release();
                currentPlayer.setVideoPlayerListener(null);
            }
        }

        TextureView textureView = currentHolder.getVideoView();
        ImageView previewView = currentHolder.getThumbnailView();

        // The thumbnail is shown again so the row looks as it did before playback.
        if (previewView != null) {
            previewView.setVisibility(View.VISIBLE);
        }

        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
        }

        currentHolder = null;
    }

    /**
     * Returns the first visible position whose view bottom is at or below the half-height line, or
     * -1 if there is none.
     */
    private int findCenteredPosition(LinearLayoutManager lm) {
        int first = lm.findFirstVisibleItemPosition();
        int last = lm.findLastVisibleItemPosition();
        int res = -1;
        for (int i = first; i <= last; i++) {
            View v = lm.findViewByPosition(i);
            // Example with a half height of 600: a row spanning 400 to 700 qualifies, and a row
            // ending at 550 does not.
            if (v != null && v.getBottom() >= halfViewportHeight) {
                res = i;
                break;
            }
        }
        return res;
    }

    /**
     * Given a texture, creates a new Surface only when none is set yet, releasing the previous
     * wrapper first; given null, detaches the player's surface and releases the wrapper, so
     * repeated calls with a texture do not rebuild the surface.
     */
    private void updatePlayerSurface(SurfaceTexture surface) {
        if (surface == null) {
            surfaceSet = false;
        }
        VideoPlayer currentPlayer = playerRef != null ? playerRef.get() : null;
        if (currentPlayer != null) {
            if (surface != null) {
                if (!surfaceSet) {
                    if (playerSurface != null) {
                        playerSurface.release();
                    }
                    playerSurface = new Surface(surface);
                    currentPlayer.setSurface(playerSurface);
                }
                surfaceSet = true;
            } else {
                currentPlayer.setSurface(null);
            }
        }
        if (surface == null && playerSurface != null) {
            playerSurface.release();
            playerSurface = null;
        }
    }

    /**
     * Pairs the playing item with its row view and looks up child views by id on every call; each
     * getter returns null when there is no row view.
     */
    static final class PlayerViewHolder {
        final ContentSource item;

        private final View itemView;

        public PlayerViewHolder(ContentSource item, View itemView) {
            this.item = item;
            this.itemView = itemView;
        }

        public final TextView getTitleView() {
            // The title id comes from androidx.media.R, while the thumbnail and video ids come
            // from the app's R.
            return itemView != null ? (TextView) itemView.findViewById(R.id.title) : null;
        }

        public final ImageView getThumbnailView() {
            return itemView != null ? (ImageView) itemView.findViewById(com.linecorp.live.R.id.cast_thumbnail) : null;
        }

        public final TextureView getVideoView() {
            return itemView != null ? (TextureView) itemView.findViewById(com.linecorp.live.R.id.cast_thumbnail_video) : null;
        }
    }
}
