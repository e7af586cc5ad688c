package com.linecorp.linecast.p7creator;

/**
 * Runs after the blocked dialog; ends the activity with RESULT_OK.
 */
final class BlockedDialogFinishAction implements Runnable
{
    final StreamFinishStatusCallback parent;
    
    BlockedDialogFinishAction(final StreamFinishStatusCallback parent) {
        this.parent = parent;
    }
    
    @Override
    public final void run() {
        this.parent.controller.activity.setResult(-1);
        this.parent.controller.activity.finish();
    }
}
