package com.linecorp.linecast.ui.p7player.pip.layer;

import androidx.annotation.Nullable;

/**
 * The message types a mini player layer can show, and the layer UI that shows each of them.
 */
public final class PipMessageCodes {

    /**
     * The type of a LayerManager.LayerMessageData.
     */
    public static final class MessageCodes {
        /** Nothing to show yet: a plain loading layer. */
        public static final int EMPTY = 0;
        /** A message only. */
        public static final int TEXT_ONLY = 1;
        /** A message over the stream's cover and profile images. */
        public static final int WITH_IMAGES = 2;
        /** The audio-only cover with the profile image. */
        public static final int AUDIO_COVER = 3;
        /** Playback paused: the play button. */
        public static final int PAUSED = 4;
        /** The loading layer made of background and profile images. */
        public static final int COMPLEX = 5;

        private MessageCodes() {
        }
    }

    private PipMessageCodes() {
    }

    /**
     * Returns null for an unknown type, so nothing is shown for it.
     */
    @Nullable
    public static LayerUI createLayerUI(LayerManager manager, int type) {
        switch (type) {
            case MessageCodes.EMPTY:
                return new LoadingLayerUI(manager);
            case MessageCodes.TEXT_ONLY:
                return new MessageLayerUI(manager);
            case MessageCodes.WITH_IMAGES:
            case MessageCodes.COMPLEX:
                return new ComplexLoadingLayerUI(manager);
            case MessageCodes.AUDIO_COVER:
                return new AudioLayerUI(manager);
            case MessageCodes.PAUSED:
                return new PlayButtonLayerUI(manager);
            default:
                return null;
        }
    }
}
