/*
 * Holds one process-wide set of streamer ids, created when the class loads. Callers read and
 * change the public set directly, and each removal logs the id first.
 */
package com.linecorp.linecast.ui.p7player;

import com.linecorp.linecast.logging.Logger;

import java.util.HashSet;

public final class PlayingStreamerManager {
    private static PlayingStreamerManager instance = new PlayingStreamerManager();

    public static PlayingStreamerManager getInstance() {
        return instance;
    }

    private PlayingStreamerManager() { }

    public HashSet<String> playingStreamers = new HashSet<>();

    public void removeStreamer(String streamerId) {
        Logger.d("PlayingStreamerManager", "remove " + streamerId);
        playingStreamers.remove(streamerId);
    }
}
