package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.live.R;

/**
 * End action with the same behaviour as NClosure12: it stops the stream with true.
 */
final class NClosure15 extends LabeledRunnable
{
    final BroadcastStreamController controller;
    
    NClosure15(final BroadcastStreamController controller) {
        super(R.string.recording_suspend_end);
        this.controller = controller;
    }
    
    @Override
    public final void run() {
        this.controller.doStopStream(true);
    }
}
