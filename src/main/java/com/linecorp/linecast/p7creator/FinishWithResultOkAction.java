/*
 * Runnable that sets the broadcast activity's result to Activity.RESULT_OK and then finishes it;
 * the result has to be set before finish for it to reach the caller.
 */
package com.linecorp.linecast.p7creator;

import android.app.Activity;

final class FinishWithResultOkAction implements Runnable
{
    final BroadcastStreamController controller;
    
    FinishWithResultOkAction(final BroadcastStreamController controller) {
        this.controller = controller;
    }
    
    @Override
    public final void run() {
        this.controller.activity.setResult(Activity.RESULT_OK);
        this.controller.activity.finish();
    }
}
