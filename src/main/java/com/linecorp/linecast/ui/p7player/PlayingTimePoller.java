/*
 * Polls a VideoPlayer every 500 ms on a java.util.Timer thread, then moves to the main thread to
 * read playing time, current position and duration and pass them to the listener. start() cancels
 * any earlier timer first, so at most one schedule runs per poller. The listener can be set or
 * replaced at any time; when it is null, that tick reads the player and reports nothing.
 */
package com.linecorp.linecast.ui.p7player;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.WorkerThread;

import com.linecorp.videoplayer.VideoPlayer;

import java.util.Timer;
import java.util.TimerTask;

public final class PlayingTimePoller {
    /**
     * Bound to the main looper, so player reads and listener callbacks run on the UI thread rather
     * than on the timer thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final VideoPlayer player;
    public PositionListener listener;
    private Timer timer;

    public PlayingTimePoller(VideoPlayer player) {
        this.player = player;
    }

    public final void start() {
        // Without this, calling start twice would leave the first Timer still firing alongside the
        // new one.
        stop();
        this.timer = new Timer();
        // Delay 0 makes the first poll immediate. At a fixed rate, a delayed timer thread catches
        // up with runs close together.
        this.timer.scheduleAtFixedRate(new PollTask(), 0, 500);
    }

    public final void stop() {
        if (timer != null) {
            // Cancelling stops future runs only. A Runnable already posted to mainHandler still
            // runs, so one last update can arrive after stop().
            this.timer.cancel();
            this.timer = null;
        }
    }

    final class PollTask extends TimerTask {
        @WorkerThread
        @Override
        public final void run() {
            // player is final and set in the constructor, so this returns early only for a poller
            // built with null.
            if (PlayingTimePoller.this.player == null) {
                return;
            }

            // Read the player state on the main thread and report it to the listener.
            PlayingTimePoller.this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    PlayingTimePoller poller = PlayingTimePoller.this;
                    long playingTime = PlayingTimePoller.this.player.getPlayingTime();
                    long currentPosition = PlayingTimePoller.this.player.getCurrentPosition();
                    long duration = PlayingTimePoller.this.player.getDuration();
                    if (poller.listener != null) {
                        poller.listener.onUpdatePosition(playingTime, currentPosition, duration);
                    }
                }
            });
        }
    }

    public interface PositionListener {
        /**
         * Receives playingTime as serverTime and currentPosition as videoTime, in that order.
         */
        void onUpdatePosition(long serverTime, long videoTime, long duration);
    }

}
