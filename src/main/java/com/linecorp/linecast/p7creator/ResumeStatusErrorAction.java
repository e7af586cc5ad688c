/*
 * Deferred step that ResumeStatusCallback posts after an error; it runs resumeProcess on that
 * callback's controller.
 */
package com.linecorp.linecast.p7creator;

final class ResumeStatusErrorAction implements Runnable
{
    final ResumeStatusCallback parent;
    
    ResumeStatusErrorAction(final ResumeStatusCallback parent) {
        this.parent = parent;
    }
    
    @Override
    public final void run() {
        BroadcastStreamController.resumeProcess(this.parent.controller);
    }
}
