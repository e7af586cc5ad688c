/*
 * Runs as the finish action of the blocked dialog that StreamFinishStatusCallback shows, reaching
 * the activity through that callback's controller and closing it with RESULT_OK.
 */
package com.linecorp.linecast.p7creator;

import android.app.Activity;

final class BlockedDialogFinishAction implements Runnable
{
    final StreamFinishStatusCallback parent;
    
    BlockedDialogFinishAction(final StreamFinishStatusCallback parent) {
        this.parent = parent;
    }
    
    @Override
    public final void run() {
        // The result is set before finish so that RESULT_OK is what gets delivered.
        this.parent.controller.activity.setResult(Activity.RESULT_OK);
        this.parent.controller.activity.finish();
    }
}
