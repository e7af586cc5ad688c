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
        // markNetworkNoticeNeeded runs before startStream, so the network notice flag is set before
        // the new stream begins.
        BroadcastStreamController.markNetworkNoticeNeeded(this.controller);
        this.controller.startStream();
    }
}
