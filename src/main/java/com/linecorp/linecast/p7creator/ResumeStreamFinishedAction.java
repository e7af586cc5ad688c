/*
 * Dialog callback from ResumeStatusCallback for a stream that is already FINISHED; it logs this
 * and calls doStopStream(false), whereas the suspend end actions pass true.
 */
package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.logging.Logger;

final class ResumeStreamFinishedAction implements Runnable
{
    final ResumeStatusCallback parent;
    
    ResumeStreamFinishedAction(final ResumeStatusCallback parent) {
        this.parent = parent;
    }
    
    @Override
    public final void run() {
        Logger.i(BroadcastStreamController.TAG, "doResume: stream already finished");
        this.parent.controller.doStopStream(false);
    }
}
