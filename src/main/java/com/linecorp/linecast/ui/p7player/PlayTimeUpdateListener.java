/*
 * Animator update listener that writes the animated value, formatted by DateFormatUtil.formatTime,
 * into the header's play-time text. It reads controller.playTime on every frame, so it stops
 * writing once that field is null.
 */
package com.linecorp.linecast.ui.p7player;

import android.animation.ValueAnimator;
import android.widget.TextView;

import com.linecorp.linecast.p7creator.util.DateFormatUtil;

final class PlayTimeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final HeaderViewController controller;

    PlayTimeUpdateListener(HeaderViewController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        final TextView tv = controller.playTime;
        if (tv == null) {
            return;
        }

        // The animator must produce Integer values, as ValueAnimator.ofInt does; any other value
        // type fails this cast.
        int millis = (Integer) animation.getAnimatedValue();
        tv.setText(DateFormatUtil.formatTime(millis));
    }
}
