/*
 * Stops the dialog's effect animation and hides the effect view. It does nothing while effectView
 * is null, for example before onCreateView.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

final class StopEffectAnimationAction implements Runnable {
    final PollBasicFragment fragment;

    StopEffectAnimationAction(PollBasicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (this.fragment.effectView != null) {
            // The cast requires the effect view's drawable to be an AnimationDrawable. An absent
            // or stopped animation is left alone, and the view is hidden either way.
            AnimationDrawable frameAnimation = (AnimationDrawable) this.fragment.effectView.getDrawable();
            if (frameAnimation != null && frameAnimation.isRunning()) {
                frameAnimation.stop();
            }
            this.fragment.effectView.setVisibility(View.GONE);
        }
    }
}
