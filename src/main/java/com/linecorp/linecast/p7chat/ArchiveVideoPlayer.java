/*
 * Player contract the archive chat reads position and play state from.
 */
package com.linecorp.linecast.p7chat;

public interface ArchiveVideoPlayer {

    void setArchiveVideoPlayerListener(ArchiveVideoPlayerListener listener);

    long getCurrentPosition();

    boolean isPlaying();

    boolean needInitChat();
}
