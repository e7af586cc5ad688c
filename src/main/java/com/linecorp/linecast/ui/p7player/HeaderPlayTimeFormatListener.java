/*
 * Shows the animated Integer value, formatted by TimeFormatter.formatDuration, in the controller's
 * playTime text view on each animator frame, and does nothing once playTime is null.
 */
package com.linecorp.linecast.ui.p7player;

import android.animation.ValueAnimator;

import com.linecorp.linecast.p7creator.pk.TimeFormatter;

final class HeaderPlayTimeFormatListener implements ValueAnimator.AnimatorUpdateListener {

    final HeaderViewController controller;

    HeaderPlayTimeFormatListener(HeaderViewController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueanimator) {
        if (controller.playTime == null) {
            return;
        }
        // The cast means the animator must produce Integer values; a float animator would throw
        // ClassCastException here.
        int i = ((Integer)valueanimator.getAnimatedValue()).intValue();
        controller.playTime.setText(TimeFormatter.formatDuration(i));
    }
}
