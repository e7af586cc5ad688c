/*
 * Adapts Android's MediaPlayer to the VideoPlayer interface, tracking its own STATE_* value that
 * decides which calls reach the native player. Building a player needs both a surface and a Uri:
 * setSurface and prepare each store their part, and whichever completes the pair creates a fresh
 * MediaPlayer with this object as all five listeners, then calls prepareAsync. onPrepared,
 * onCompletion and onError move the state through setPlayingState, which fires VideoPlayerListener
 * events and starts, stops or resets the TimeCounter read by getPlayingTime. In start, pause,
 * seekTo, release and the getters, IllegalStateException is caught and passed to listener.onError
 * instead of being thrown.
 */
package com.linecorp.videoplayer.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;

import com.linecorp.videoplayer.ContentType;
import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.videoplayer.VideoPlayerListener;
import com.linecorp.videoplayer.VideoPlayerLogger;
import com.linecorp.videoplayer.util.TimeCounter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MediaVideoPlayer implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        VideoPlayer {

    /**
     * isInPlaybackState treats every code except ERROR, IDLE and PREPARING as playable. So
     * PREPARED, PAUSED and PLAYBACK_COMPLETED all let start, getDuration and getCurrentPosition
     * reach the native player.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private final Context context;
    private final TimeCounter timeCounter;
    private final boolean audioLess;
    /**
     * Null until setSurface is called; release and clearSurface clear it. While it is null,
     * prepare only records the Uri.
     */
    private Surface currentSurface;
    private MediaPlayer player;
    /**
     * Last Uri passed to prepare, kept so that a later setSurface can build the player for it;
     * release does not clear it.
     */
    private Uri currentUri;
    /**
     * Set only by prepareWithContentType; a plain prepare leaves any earlier value in place.
     */
    private Uri currentContentUri;
    private ContentType currentContentType;
    /**
     * Changed only through setPlayingState, which skips a transition to the state already held.
     */
    private int currentState = STATE_IDLE;
    private VideoPlayerListener listener;
    private VideoPlayerLogger logger;

    /**
     * Passed to setDataSource on each prepare, so a header added by setUserAgent takes effect only
     * on the next prepare.
     */
    private Map<String, String> headers = new HashMap<>();

    public MediaVideoPlayer(Context context) {
        this(context, false);
    }

    public MediaVideoPlayer(Context context, boolean audioLess) {
        this.context = context;
        this.timeCounter = new TimeCounter();
        this.audioLess = audioLess;
        // currentState already holds STATE_IDLE, so this call returns at the same-state check and
        // fires nothing.
        setPlayingState(STATE_IDLE);
    }

    public void setUserAgent(String userAgent) {
        headers.put("User-Agent", userAgent);
    }

    public void setVideoPlayerListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    public void setVideoPlayerLogger(VideoPlayerLogger logger) {
        this.logger = logger;
    }

    /**
     * With no surface yet, stores the surface and builds a player for any pending Uri. With a
     * surface already set, release() tears the player down and nulls currentSurface before its try
     * block, so the recursive call always takes the first branch, even if reset throws. Replacing
     * a surface therefore restarts preparation from currentUri.
     */
    public void setSurface(Surface surface) {
        if (currentSurface == null) {
            currentSurface = surface;

            if (currentUri != null) {
                prepare(currentUri);
            }
        }
        else {
            release();
            setSurface(surface);
        }
    }

    /**
     * Detaches video output but keeps the player and its state. A later setSurface then takes the
     * no-surface branch and calls prepare, which rebuilds the player from scratch.
     */
    public void clearSurface() {
        currentSurface = null;

        if (player != null) {
            player.setSurface(null);
        }
    }

    public void prepare(Uri uri) {
        // Stored first so the Uri survives a missing surface; setSurface later finishes the job.
        this.currentUri = uri;

        if (currentSurface == null) {
            return;
        }

        // Any earlier player is reset and released before the new one is built, so each prepare
        // starts from a new MediaPlayer.
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }

        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnInfoListener(this);

        // audioLess mutes both channels; otherwise audio goes to the music stream.
        if (audioLess) {
            player.setVolume(0f, 0f);
        }
        else {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        player.setSurface(currentSurface);

        // prepareAsync returns at once, and the outcome arrives later in onPrepared or onError.
        // Only an IOException is caught here: it moves the state to ERROR and reports to the
        // listener. If the state is already PREPARING, setPlayingState skips it and onPreparing is
        // not fired again.
        try {
            player.setDataSource(context, uri, headers);
            player.prepareAsync();
            setPlayingState(STATE_PREPARING);
        }
        catch (IOException e) {
            setPlayingState(STATE_ERROR);

            if (listener != null) {
                listener.onError(this, e);
            }
        }
    }

    /**
     * Stores the Uri and type for the two getters, then prepares as usual; the type does not
     * change how the player is built.
     */
    public void prepareWithContentType(Uri uri, ContentType type) {
        this.currentContentUri = uri;
        this.currentContentType = type;

        prepare(uri);
    }

    /**
     * Calls the native start only from a playback state. Before onPrepared it does nothing, and
     * the call is not replayed once preparation finishes.
     */
    public void start() {
        if (player != null) {
            try {
                if (isInPlaybackState()) {
                    player.start();
                    setPlayingState(STATE_PLAYING);
                }
            }
            catch (IllegalStateException e) {
                if (listener != null) {
                    listener.onError(this, e);
                }
            }
        }
    }

    public void setStreamId(String streamid) {
        // do nothing.
    }

    /**
     * Unlike start and pause, this sends the seek without a state check. The int cast keeps only
     * the low 32 bits, so positions above Integer.MAX_VALUE ms (about 24.8 days) wrap.
     */
    public void seekTo(long milliseconds) {
        if (player != null) {
            try {
                player.seekTo((int) milliseconds);
            }
            catch (IllegalStateException e) {
                if (listener != null) {
                    listener.onError(this, e);
                }
            }
        }
    }

    /**
     * Acts only when currentState is PLAYING, so pausing a prepared or completed player is a
     * no-op. The move to PAUSED fires onPaused and stops the TimeCounter.
     */
    public void pause() {
        if (player != null) {
            try {
                if (currentState == STATE_PLAYING) {
                    player.pause();
                    setPlayingState(STATE_PAUSED);
                }
            }
            catch (IllegalStateException e) {
                if (listener != null) {
                    listener.onError(this, e);
                }
            }
        }
    }

    /**
     * If reset or release throws, player stays non-null and the state is unchanged, so isReleased
     * keeps returning false. currentUri is kept, so a later setSurface prepares it again.
     */
    public void release() {
        currentSurface = null;

        if (player != null) {
            player.setSurface(null);

            try {
                player.reset();
                player.release();
                player = null;
                setPlayingState(STATE_IDLE);
            }
            catch (IllegalStateException e) {
                if (listener != null) {
                    listener.onError(this, e);
                }
            }
        }
    }

    /**
     * Also true before any player was built, for example when prepare ran with no surface.
     */
    public boolean isReleased() {
        return (player == null);
    }

    /**
     * Returns 0 when there is no player, when the state is ERROR, IDLE or PREPARING, or when the
     * native call throws.
     */
    public long getDuration() {
        long duration = 0;

        if (player != null && isInPlaybackState()) {
            try {
                duration = player.getDuration();
            }
            catch (IllegalStateException e) {
                if (listener != null) {
                    listener.onError(this, e);
                }
            }
        }

        return duration;
    }

    /**
     * Uses the same guards and the same zero fallback as getDuration.
     */
    public long getCurrentPosition() {
        long position = 0;

        if (player != null && isInPlaybackState()) {
            try {
                position = player.getCurrentPosition();
            }
            catch (IllegalStateException e) {
                if (listener != null) {
                    listener.onError(this, e);
                }
            }
        }

        return position;
    }

    /**
     * Reads the TimeCounter that setPlayingState starts on PLAYING, stops when leaving it, and
     * resets on PREPARED.
     */
    public long getPlayingTime() {
        return timeCounter.getCurrentTime();
    }

    /**
     * Returns false with no player. If the native query throws, the error is reported and the
     * result falls back to whether currentState is PLAYING.
     */
    public boolean isPlaying() {
        boolean playing = false;

        if (player != null) {
            try {
                playing = player.isPlaying();
            }
            catch (IllegalStateException e) {
                if (listener != null) {
                    listener.onError(this, e);
                }

                playing = (currentState == STATE_PLAYING);
            }
        }

        return playing;
    }

    /**
     * Returns the id of the current process, not anything tied to this player instance.
     */
    public int getPid() {
        return android.os.Process.myPid();
    }

    @Override
    public void setArguments(Bundle bundle) {

    }

    @Override
    public void setRepeatMode(int repeatMode) {

    }

    /**
     * Fixed answers (HLS yes, RTMP no); nothing here checks a Uri against them.
     */
    @Override
    public boolean isSupportedHls() {
        return true;
    }

    @Override
    public boolean isSupportedRtmp() {
        return false;
    }

    /**
     * setArguments ignores its bundle, so this always returns null.
     */
    public Bundle getArguments() {
        return null;
    }

    public String getYukiPlayerChannelId() { return ""; }

    /**
     * Returns a new empty map on each call.
     */
    public Map<String, String> getDebugInfo() {
        return new HashMap<>();
    }

    public ContentType getCurrentContentType() {
        return currentContentType;
    }


    public Uri getCurrentContentUri() {
        return currentContentUri;
    }


    /**
     * Appending hashCode() makes log lines from separate instances usually carry different names.
     */
    public String getPlayerName() {
        return "MediaVideoPlayer(" + hashCode() + ")";
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        setPlayingState(STATE_PREPARED);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setPlayingState(STATE_PLAYBACK_COMPLETED);
    }

    /**
     * By Android's MediaPlayer contract, returning false makes the platform call onCompletion
     * next. So an error is followed by a move to PLAYBACK_COMPLETED and a listener onCompletion
     * callback.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Error -38 is ignored.
        if (what == -38) {
            // Returns before any state change, so currentState is left as it was.
            return false;
        }

        setPlayingState(STATE_ERROR);

        boolean handled = false;

        // This pair is reported through onIOError with code 0, and the generic onError is skipped.
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == -1004) {
            if (listener != null) {
                listener.onIOError(this, 0, "MediaPlayer.MEDIA_ERROR_IO");
            }
            handled = true; // Suppress onError() callback
        }

        if (!handled) {
            String message;

            // The message is chosen from extra, not from what. For example, what=1 with extra=-110
            // gives "MediaPlayer.MEDIA_ERROR_TIMED_OUT (-110)".
            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_SYSTEM: {
                    message = "MediaPlayer.MEDIA_ERROR_SYSTEM (" + extra + ")";
                    break;
                }

                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED: {
                    message = "MediaPlayer.MEDIA_ERROR_UNSUPPORTED (" + extra + ")";
                    break;
                }

                case -110: {
                    message = "MediaPlayer.MEDIA_ERROR_TIMED_OUT (" + extra + ")";
                    break;
                }

                case MediaPlayer.MEDIA_ERROR_MALFORMED: {
                    message = "MediaPlayer.MEDIA_ERROR_MALFORMED (" + extra + ")";
                    break;
                }

                default: {
                    // Any other extra is looked up in PvmfReturnCodes; a null result falls back to
                    // a message that shows both what and extra.
                    PvmfReturnCodes pvmf = PvmfReturnCodes.valueOf(extra);
                    if (pvmf != null) {
                        message = "PvmfError (PvmfReturnCodes: " + pvmf.name() + ")";
                    }
                    else {
                        message = "Unknown Error (what = " + what + ", extra = " + extra + ")";
                    }
                    break;
                }
            }

            if (listener != null) {
                // extra becomes the exception's error code, readable through getErrorCode.
                listener.onError(this, new MediaPlayerException(extra, message));
            }
        }

        return false; // Always return false.
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChanged(width, height, 1.0f);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                if (isInPlaybackState() && listener != null) {
                    listener.onBuffering(this);
                }

                break;
            }

            case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                if (isInPlaybackState() && listener != null) {
                    listener.onPlaying(this, false);
                }

                break;
            }
        }

        return false; // Always return false.
    }

    private boolean isInPlaybackState() {
        return (player != null && currentState != STATE_ERROR && currentState != STATE_IDLE && currentState != STATE_PREPARING);
    }

    /**
     * Single place where the state changes: it skips repeats, stops the counter when leaving
     * PLAYING, stores the new state, then fires that state's listener callback. IDLE and ERROR
     * fire nothing here; errors reach the listener from the callers.
     */
    private void setPlayingState(int state) {
        // Ignore same state.
        if (currentState == state) {
            return;
        }

        // Example: onCompletion moving PLAYING to PLAYBACK_COMPLETED stops the counter at this
        // point.
        if (currentState == STATE_PLAYING && state != STATE_PAUSED) {
            timeCounter.stop();
        }

        // Stored before any callback fires, so a listener that calls start or pause sees the new
        // state.
        currentState = state;

        switch (state) {
            case STATE_IDLE: {
                break;
            }

            case STATE_PREPARING: {
                if (listener != null) {
                    listener.onPreparing(this);
                }

                break;
            }

            case STATE_PREPARED: {
                if (listener != null) {
                    listener.onPrepared(this);
                }

                // The reset runs after onPrepared is delivered, so each newly prepared source
                // counts playing time from zero.
                timeCounter.reset();
                break;
            }

            case STATE_PLAYING: {
                if (listener != null) {
                    listener.onPlaying(this, false);
                }

                // The counter starts only after the onPlaying callback returns.
                timeCounter.start();
                break;
            }

            case STATE_PAUSED: {
                if (listener != null) {
                    listener.onPaused(this);
                }

                // Pausing stops the counter; any other move out of playing stops it above.
                timeCounter.stop();
                break;
            }

            case STATE_PLAYBACK_COMPLETED: {
                if (listener != null) {
                    listener.onCompletion(this);
                }

                break;
            }

            case STATE_ERROR: {
                break;
            }
        }
    }

    /**
     * Sends msg tagged with getPlayerName to the logger if one is set; otherwise the message is
     * dropped.
     */
    private void log(String msg) {
        if (logger != null) {
            logger.log(getPlayerName(), msg);
        }
        else {
            getPlayerName();
        }
    }
}
