/*
 * Labelled action that carries the recording_suspend_end string and, when run, calls
 * doStopStream(true) on its controller, whereas ResumeStreamFinishedAction makes the same call
 * with false.
 */
package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.live.R;

final class CameraSuspendEndAction extends LabeledRunnable
{
    final BroadcastStreamController controller;
    
    CameraSuspendEndAction(final BroadcastStreamController controller) {
        super(R.string.recording_suspend_end);
        this.controller = controller;
    }
    
    @Override
    public final void run() {
        this.controller.doStopStream(true);
    }
}
