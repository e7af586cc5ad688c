/*
 * On each animation frame, formats the animated value as a duration and writes it into the
 * TextView.
 */
package com.linecorp.linecast.ui.p7player.binding;

import android.animation.ValueAnimator;
import android.widget.TextView;

import com.linecorp.linecast.p7creator.pk.TimeFormatter;

public final class DurationTextUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final TextView view;

    public DurationTextUpdateListener(TextView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animated value must be an Integer, as from ValueAnimator.ofInt; any other type
        // throws ClassCastException here.
        this.view.setText(TimeFormatter.formatDuration(((Integer) animation.getAnimatedValue()).intValue()));
    }
}
