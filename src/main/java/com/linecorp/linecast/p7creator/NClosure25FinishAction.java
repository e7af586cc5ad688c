package com.linecorp.linecast.p7creator;

/**
 * Runs after the blocked dialog; ends the activity with RESULT_OK.
 */
final class NClosure25FinishAction implements Runnable
{
    final NClosure25 parent;
    
    NClosure25FinishAction(final NClosure25 parent) {
        this.parent = parent;
    }
    
    @Override
    public final void run() {
        this.parent.controller.activity.setResult(-1);
        this.parent.controller.activity.finish();
    }
}
