/*
 * Playback events that start, stop or restart archived chat loading.
 */
package com.linecorp.linecast.p7chat;

public interface ArchiveVideoPlayerListener {
    void onVideoStart();

    void onVideoStop();

    void onSeekBarChanged();
}
