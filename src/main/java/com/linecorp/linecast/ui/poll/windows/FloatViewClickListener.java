/*
 * Forwards clicks on the floating poll icon to its window's manager, running iconRunnable only
 * when both the manager and that runnable are non-null.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.view.View;

final class FloatViewClickListener implements View.OnClickListener {

    final FloatViewPollWindow window;

    FloatViewClickListener(FloatViewPollWindow window) {
        this.window = window;
    }

    @Override
    public final void onClick(View v) {
        if (this.window.manager != null && this.window.manager.iconRunnable != null) {
            this.window.manager.iconRunnable.run();
        }
    }
}
