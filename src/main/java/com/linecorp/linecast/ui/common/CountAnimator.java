/*
 * Shows a numeric count in a TextView and moves it toward new targets with a ValueAnimator instead
 * of jumping. animateTo stores the target in value, then does one of two things. It shows the
 * target at once when the delta is tiny, when the text ends in a non-digit, or when the target is
 * already shown. Otherwise it starts a smooth animation, or a frame-limited one when fps is set.
 * display writes the formatted text and notifies the listener. While an animation runs, further
 * targets only update value, and the end listener chains another animateTo to reach the latest
 * one. Unless immediate is set, value never decreases.
 */
package com.linecorp.linecast.ui.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.CountFormatUtils;

/**
 * Animates the count displayed in a TextView
 */
public final class CountAnimator {
    private final TextView textView;
    private final CountFormatter formatter;
    /**
     * When true, targets replace value outright; when false, value only rises, e.g. value 120 with
     * target 100 stays 120.
     */
    private boolean immediate;
    public Integer fps; // in case you want to show the counter in a limited number of frames
    public long value;
    public long duration;
    public TimeInterpolator interpolator;
    /**
     * Delta returned by the animateTo chained from an animation end; callers arriving
     * mid-animation receive this instead of their own delta.
     */
    int pendingDelta = 0;
    public CountListener listener;
    public interface CountListener {
        void onCountChanged(long count);
    }
    public CountAnimator(TextView textView) {
        this(textView, false);
    }
    public CountAnimator(TextView textView, boolean immediate) {
        this(textView, 5000, immediate, null);
    }

    public CountAnimator(TextView textView,
                         long initialDuration,
                         boolean immediate,
                         CountFormatter formatter) {
        this.textView = textView;
        this.duration = initialDuration;
        this.immediate = immediate;
        String origText = textView.getText().toString();
        // Empty text counts as 0, so the starting value is whatever the view already shows.
        value = CountFormatUtils.parseCount(TextUtils.isEmpty(origText) ? "0" : origText);
        // Without a formatter, formatting and parsing both go through CountFormatUtils.
        if (formatter == null) {
            this.formatter = new CountFormatter() {
                @Override
                public String format(long count) {
                    return CountFormatUtils.formatCount(count);
                }

                @Override
                public Long parse(String string) {
                    return CountFormatUtils.parseCount(string);
                }
            };
        } else {
            this.formatter = formatter;
        }
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }
    /**
     * Set when an animation starts, cleared by its end listener or by cancel; animateTo returns
     * early while it is set.
     */
    public boolean animating;
    @Nullable Animator animator;

    /**
     * Listeners are removed first because Animator.cancel still fires onAnimationEnd, which would
     * display the target and chain another animateTo. The text stays at the last frame shown.
     */
    public void cancel() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        pendingDelta = 0;
        animating = false;
        animator = null;
    }

    /**
     * Applies the same immediate or rise-only rule as animateTo but writes the text directly,
     * leaving any running animation alone.
     */
    public void updateValue(long targetValue) {
        if (immediate) {
            value = targetValue;
        } else {
            value = Math.max(targetValue, value);
        }
        display(value);
    }

    /**
     * Every visible change goes through here, so the listener sees each displayed number,
     * intermediate frames included.
     */
    public void display(long displayingValue) {
        textView.setText(formatter.format(displayingValue));
        if (listener != null) {
            listener.onCountChanged(displayingValue);
        }
    }

    public int animateTo(long targetValue) {
        if (immediate) {
            value = targetValue;
        } else {
            value = Math.max(targetValue, value);
        }
        // Snapshot of the accepted target; value may change again while the animation runs.
        long targetValue_ = value;

        // The running animation picks up the new value when it ends; meanwhile the caller gets the
        // delta from the last chained run.
        if (animating) {
            return pendingDelta;
        }

        String origText = textView.getText().toString();
        if (TextUtils.isEmpty(origText)) {
            origText = "0";
        }

        // Text ending in a non-digit character is not parsed; the target is shown directly and 0
        // returned.
        if (CountFormatUtils.endsWithNonDigit(origText)) {
            display(targetValue_);
            return 0;
        }

        // Already showing exactly this text, so there is nothing to animate.
        if (origText.equals(formatter.format(targetValue_))) {
            return 0;
        }

        pendingDelta = 0; // by the way, reset it
        animating = true;
        long origValue;
        origValue = formatter.parse(origText);
        long targetDelta = targetValue_ - origValue;

        // Deltas too small for the duration are shown at once: with the default 5000 ms, |delta| *
        // 1000 < 5000 holds for deltas up to 4.
        if (Math.abs(targetDelta) * 1000 < duration) {
            display(targetValue_);
            animating = false;
            return (int) targetDelta;
        }

        // fps null selects per-frame updates; otherwise updates are throttled to fps per second.
        if (fps == null) {
            animateSmooth(origValue, targetValue_);
        } else {
            animateStepped(origValue, targetValue_, fps);
        }

        return (int) targetDelta;
    }

    /**
     * The shown number comes from elapsed wall-clock time rather than the animator's value,
     * growing linearly: origValue 100, targetValue 200, duration 5000 and 2500 ms elapsed give
     * 2500 * 100 / 5000 + 100 = 150.
     */
    private void animateStepped(final long origValue, final long targetValue, int fps) {
        final ValueAnimator realAnimator = new ValueAnimator();
        if (interpolator != null) {
            realAnimator.setInterpolator(interpolator);
        }
        realAnimator.setObjectValues(origValue, targetValue);
        realAnimator.setDuration(duration);
        final long animStart = System.currentTimeMillis();
        // e.g. fps 10 gives at least 100 ms between displayed updates.
        final long frameDuration = 1000 / fps;
        realAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private long lastValue = 0;
            private long lastUpdateTime = animStart;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    long now = System.currentTimeMillis();

                    if (now - lastUpdateTime < frameDuration) {
                        return;
                    }
                    lastUpdateTime = now;

                    now -= animStart;

                    // Clamping keeps the value from passing targetValue when frames arrive after
                    // the duration.
                    now = Math.min(now, duration);

                    long displayingValue = now * (targetValue - origValue) / duration + origValue;

                    // Skips redundant setText and listener calls when integer division yields the
                    // same number again.
                    if (lastValue == displayingValue) {
                        return;
                    }

                    lastValue = displayingValue;

                    display(displayingValue);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        // Object values need an evaluator; this one interpolates linearly between the Longs and
        // rounds, e.g. 100 to 200 at fraction 0.333 gives 133.
        realAnimator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                long ret = ((Long) startValue);
                return (long) Math.round(ret + ((Long) endValue - ret) * fraction);
            }
        });
        realAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // Ensures the exact target is shown even if the last throttled frame was
                    // skipped.
                    display(targetValue);

                    // Cleared before chaining so the recursive animateTo is not turned away as
                    // already animating.
                    animating = false;
                    animator = null;
                    // value moved while this animation ran, so continue toward the latest target.
                    if (targetValue != value) {
                        pendingDelta = animateTo(value);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        realAnimator.start();
        animator = realAnimator;
    }

    /**
     * Displays the animator's own rounded value, but repaints only every moduli-th frame when the
     * delta is large relative to the duration.
     */
    private void animateSmooth(final long origValue, final long targetValue) {
        long valueDelta = Math.abs(targetValue - origValue);
        // Doubles moduli until valueDelta * 20 <= duration: with duration 5000 and delta 1000, the
        // loop goes 1000, 500, 250 and ends with moduli 4, so every fourth frame is displayed.
        int moduli = 1;
        // not update per frame, if we need to animate smoothly
        while (valueDelta * 20 > duration) {
            valueDelta *= 0.5;
            moduli *= 2; // halve the update frequency
        }
        ValueAnimator realAnimator = new ValueAnimator();
        if (interpolator != null) {
            realAnimator.setInterpolator(interpolator);
        }
        realAnimator.setObjectValues(origValue, targetValue);
        final int finalModuli = moduli;
        realAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int counter = 0;
            private long lastValue = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    if (fps != null) {
                        Logger.log("COUNTUPDATEFPS", "onAnimationUpdate");
                    }

                    // counter starts at 0, so the first frame always displays; after that it is
                    // reset to 1 and counts up, e.g. with finalModuli 4, frames at 1, 2 and 3 are
                    // skipped and 4 displays.
                    if (counter % finalModuli != 0) {
                        ++counter;
                        return;
                    }

                    counter = 1;

                    Long displayingValue = (Long) animation.getAnimatedValue();
                    // Compares by unboxing; an unchanged rounded value is not redisplayed.
                    if (lastValue == displayingValue) {
                        return;
                    }

                    lastValue = displayingValue;

                    display(displayingValue);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        realAnimator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                long ret = ((Long) startValue);
                return (long) Math.round(ret + ((Long) endValue - ret) * fraction);
            }
        });
        realAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    display(targetValue);

                    animating = false;
                    animator = null;
                    // Same chaining as in the stepped end listener.
                    if (targetValue != value) {
                        pendingDelta = animateTo(value);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        realAnimator.setDuration(duration);
        realAnimator.start();
        animator = realAnimator;
    }

    /**
     * parse must accept any text format produces, since animateTo parses the currently shown text
     * to get the start value.
     */
    public interface CountFormatter {
        Long parse(String string);
        String format(long count);
    }
}
