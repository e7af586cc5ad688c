package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.live.R;

/**
 * Resume menu action; unlike SuspendRestartAction, it calls doResume instead of restarting the stream.
 */
final class SuspendResumeAction extends LabeledRunnable
{
    final BroadcastStreamController controller;
    
    SuspendResumeAction(final BroadcastStreamController controller) {
        super(R.string.recording_suspend_resume);
        this.controller = controller;
    }
    
    @Override
    public final void run() {
        this.controller.doResume();
    }
}
