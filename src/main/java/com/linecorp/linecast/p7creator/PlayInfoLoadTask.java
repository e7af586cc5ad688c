/*
 * Runnable that requests the play info for one stream id, sends controller.countdownSec along with
 * it, and hands the response to a new PlayInfoCallback that reaches back to this task's controller
 * and stream id.
 */
package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.apiservice.OnAirService;

final class PlayInfoLoadTask implements Runnable
{
    final BroadcastStreamController controller;
    final String streamId;
    
    PlayInfoLoadTask(final BroadcastStreamController controller, final String streamId) {
        this.controller = controller;
        this.streamId = streamId;
    }
    
    @Override
    public final void run() {
        // Once the controller is cancelled, a pending run makes no request, which ends the retry
        // chain.
        if (this.controller.isCancelled) {
            return;
        }
        OnAirService.loadPlayInfo(this.streamId, this.controller.countdownSec, new PlayInfoCallback(this, this.controller.activity));
    }
}
