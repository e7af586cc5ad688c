/*
 * Polls a VideoPlayer every 500 ms on a background Timer and hands the current position to the
 * listener on the main thread. start() cancels any previous timer first, so two pollers never run
 * at once. stop() is safe to call repeatedly.
 */
package com.linecorp.linecast.ui.p7player;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.WorkerThread;

import com.linecorp.videoplayer.VideoPlayer;

import java.util.Timer;
import java.util.TimerTask;

public final class PlaybackPositionPoller {
    final Handler handler;
    public final VideoPlayer player;
    private Timer timer;
    public PositionListener listener;

    public PlaybackPositionPoller(VideoPlayer videoplayer) {
        // The handler is bound to the main looper, so callbacks reach the UI thread whichever
        // thread built this object.
        handler = new Handler(Looper.getMainLooper());
        player = videoplayer;
    }

    final class PollTask extends TimerTask {

        @Override
        @WorkerThread
        public final void run() {
            if(player == null)
                return;
            else
                // Deliver the position on the main thread
                handler.post(new Runnable() {

                    @Override
                    public final void run() {
                        player.getPlayingTime();
                        long l = player.getCurrentPosition();
                        player.getDuration();
                        // listener is read at delivery time on the main thread, so it can be set
                        // or cleared while polling continues.
                        if(listener != null)
                            listener.onPositionChanged(l);
                    }

                });
            return;
        }

        PollTask() {
        }
    }


    public static interface PositionListener {

        public abstract void onPositionChanged(long l);
    }


    public final void start() {
        stop();
        timer = new Timer();
        // The first poll runs with zero delay, and later polls follow at a fixed 500 ms rate.
        timer.scheduleAtFixedRate(new PollTask(), 0L, 500L);
    }

    public final void stop() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

}
