package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.live.R;

/**
 * Menu action labelled with the suspend-resume string; running it restarts the broadcast stream.
 */
final class SuspendRestartAction extends LabeledRunnable
{
    final BroadcastStreamController controller;
    
    SuspendRestartAction(final BroadcastStreamController controller) {
        super(R.string.recording_suspend_resume);
        this.controller = controller;
    }
    
    @Override
    public final void run() {
        // The access helper runs before startStream, so whatever it resets is done before the new
        // stream begins.
        BroadcastStreamController.access$16400(this.controller);
        this.controller.startStream();
    }
}
