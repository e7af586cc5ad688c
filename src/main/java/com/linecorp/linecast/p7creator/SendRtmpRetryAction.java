/*
 * Runnable that captures a controller and an int delay when it is created and later passes both
 * unchanged to startSendRtmpWithHideCountdownAnimation.
 */
package com.linecorp.linecast.p7creator;

final class SendRtmpRetryAction implements Runnable
{
    final BroadcastStreamController controller;
    final int delay;
    
    SendRtmpRetryAction(final BroadcastStreamController controller, final int delay) {
        this.controller = controller;
        this.delay = delay;
    }
    
    @Override
    public final void run() {
        BroadcastStreamController.startSendRtmpWithHideCountdownAnimation(this.controller, this.delay);
    }
}
