/*
 * Stops every channel key that ChannelService lists, on its own thread, by calling
 * stopChannelReceiving for each one; keys of 100000 or more are skipped there.
 */
package com.linecorp.yuki.live.android.collabo;

import com.linecorp.yuki.live.android.ChannelService;

public final class StopAllChannelsThread extends Thread {

    final CollaboManager collaboManager;

    public StopAllChannelsThread(CollaboManager collaboManager) {
        this.collaboManager = collaboManager;
    }

    @Override
    public final void run() {
        for (Integer channelKey : ChannelService.instance().getAllChannelKeySet()) {
            this.collaboManager.stopChannelReceiving(channelKey.intValue());
        }
    }
}
