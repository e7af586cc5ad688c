/*
 * Keeps a fixed array of ChannelDecoders, one per UI slot, sharing one media mask and receiver.
 * Slot methods ignore empty slots, but any index outside the array throws.
 */
package com.linecorp.yuki.live.android.decoder;

import android.view.Surface;

import com.linecorp.yuki.live.android.communicator.RTMPReceiver;
import com.linecorp.yuki.live.android.model.BroadcastInfo;
import com.linecorp.yuki.live.android.model.PlayParam;

public final class ChannelDecoders {
    public ChannelDecoder[] decoders;
    private int mediaMask;
    private RTMPReceiver receiver;

    public ChannelDecoders(int channelCount, int mediaMask, RTMPReceiver receiver) {
        this.decoders = new ChannelDecoder[channelCount];
        this.mediaMask = mediaMask;
        this.receiver = receiver;
    }

    public void releaseDecoder(int ui) {
        if (decoders[ui] != null) {
            decoders[ui].release();
            decoders[ui] = null;
        }
    }

    public void setListener(DecodingEventListener listener, int ui) {
        if (decoders[ui] != null) {
            decoders[ui].setListener(listener);
        }
    }

    public void startDecoder(PlayParam playParam, Surface surface, int ui, int channelKey, BroadcastInfo broadcastInfo) {
        // The channel key, not the slot index, becomes the ChannelDecoder's uiIndex, so its
        // listener callbacks carry the key.
        decoders[ui] = new ChannelDecoder();
        decoders[ui].start(playParam, surface, channelKey, broadcastInfo, mediaMask, receiver);
    }

    public void stopDecoder(int ui) {
        if(decoders[ui] != null) {
            decoders[ui].stop();
        }
    }
}
