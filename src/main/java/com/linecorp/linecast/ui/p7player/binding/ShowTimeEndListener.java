/*
 * When an animation ends or is cancelled, clears the view's R.id.show_time tag and sets the view
 * GONE. Start and repeat do nothing.
 */
package com.linecorp.linecast.ui.p7player.binding;

import android.animation.Animator;
import android.view.View;
import android.widget.TextView;

import com.linecorp.live.R;

public final class ShowTimeEndListener implements Animator.AnimatorListener {
    final TextView view;

    public ShowTimeEndListener(TextView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Ending and cancelling run identical steps, so a cut-short animation leaves the view in
        // the same state as a finished one.
        this.view.setTag(R.id.show_time, null);
        this.view.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        this.view.setTag(R.id.show_time, null);
        this.view.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
