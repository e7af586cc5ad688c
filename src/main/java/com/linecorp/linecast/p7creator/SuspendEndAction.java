package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.live.R;

/**
 * End action with the same behaviour as CameraSuspendEndAction: it stops the stream with true.
 */
final class SuspendEndAction extends LabeledRunnable
{
    final BroadcastStreamController controller;
    
    SuspendEndAction(final BroadcastStreamController controller) {
        super(R.string.recording_suspend_end);
        this.controller = controller;
    }
    
    @Override
    public final void run() {
        this.controller.doStopStream(true);
    }
}
