/*
 * Ignores every audio focus change; DirectVideoPlayer passes a new one with each focus request,
 * and it keeps a reference to that player.
 */
package com.linecorp.linecast.player;

import android.media.AudioManager;

final class NoopAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final DirectVideoPlayer player;

    NoopAudioFocusListener(final DirectVideoPlayer directVideoPlayer) {
        this.player = directVideoPlayer;
    }

    @Override
    public final void onAudioFocusChange(final int focusChange) {
    }
}
