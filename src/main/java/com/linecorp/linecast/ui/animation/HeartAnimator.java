/*
 * Animates heart icons that rise from the bottom centre of a layout while swaying, tilting,
 * scaling and fading, then removes each one. attach hands this object to the default EventBus
 * through a, and detach through c. Burst events add one large red heart to the overlay at once.
 * Normal events add to pendingHearts, which emitRunnable drains one heart per main-thread post
 * into container. attach must run before any event, because both paths read container and overlay.
 * onHeartEvent and the Runnable share pendingHearts and animationInterval.
 */
package com.linecorp.linecast.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.live.R;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class HeartAnimator {
    public static final class HeartEvent {
        public boolean burst;
        public int     durationMillis;
        public int     heartCount;

        public HeartEvent(final boolean burst, final int heartCount, final int durationMillis) {
            this.burst = burst;
            this.heartCount = heartCount;
            this.durationMillis = durationMillis;
        }

        /**
         * Builds a non-burst event, which goes through the paced pending-heart path rather than
         * the single large heart.
         */
        public static HeartEvent of(final int heartCount, final int durationMillis) {
            return new HeartEvent(false, heartCount, durationMillis);
        }
    }

    /**
     * Only normal hearts take these tints, in turn, through colorIndex; large hearts always use a
     * fixed red.
     */
    private static final int[]   heartColors             = new int[]{0xFF23D7B1, 0xFF03C5DE, 0xFF397EFF, 0xFFC659FF};
    /**
     * Each keyframe array is spread evenly over the rise. A normal heart grows from 0 to full size
     * early, holds, and ends at 0.8. The large arrays overshoot to 1.3 scale, with alpha
     * flickering between 0.7 and 0.8 before fading.
     */
    private static final float[] scaleKeyframes          = new float[]{0.0F, 0.7F, 1.0F, 1.0F, 1.0F, 1.0F, 0.8F};
    private static final float[] alphaKeyframes          = new float[]{0.5F, 0.5F, 0.2F, 0};
    private static final float[] largeScaleKeyframes     = new float[]{0.0F, 1.3F, 1.1F, 1.1F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.8F};
    private static final float[] largeAlphaKeyframes     = new float[]{0.0F, 0.8F, 0.7F, 0.8F, 0.7F, 0.8F, 0.8F, 0.8F, 0.3F, 0};
    /**
     * Stored positive and negated in addHeart, so hearts move up the screen by 225dp.
     */
    private static final int     riseDistance            = UiUtil.dipToPixelsInt(225);
    private static final int     driftBase               = UiUtil.dipToPixelsInt(0);
    /**
     * Random.nextInt(range) returns 0 to range-1 pixels, so the sway amplitude stays below 10dp
     * and the size runs from 20dp to just under 30dp.
     */
    private static final int     driftRange              = UiUtil.dipToPixelsInt(10);
    private static final int     sizeBase                = UiUtil.dipToPixelsInt(20);
    private static final int     sizeRange               = UiUtil.dipToPixelsInt(10);
    private              int     colorIndex              = 0;
    public               int     pendingHearts           = 0;
    /**
     * Spacing in milliseconds between queued hearts; emitRunnable never uses less than 120 even
     * when onHeartEvent computes a smaller value.
     */
    private              int     animationInterval       = 120;
    public               Handler handler                 = new Handler(Looper.getMainLooper());
    /**
     * Each run takes one heart from pendingHearts and posts itself again while any remain, so one
     * chain drains the queue. It returns at once when the count is already zero.
     */
    public               Runnable emitRunnable           = new Runnable() {
        @Override
        public final void run() {
            if (pendingHearts == 0) {
                return;
            }
            --pendingHearts;
            addHeart(container, false);
            if (pendingHearts > 0) {
                handler.postDelayed(emitRunnable, Math.max(120, animationInterval));
            }
        }
    };
    public               FrameLayout container;
    public               FrameLayout overlay;

    // type: large or normal
    private void addHeart(final FrameLayout parent, final boolean large) {

        // Hearts start centred horizontally at the bottom edge of parent, so parent must already
        // have been laid out for the position to be meaningful.
        final Context context = parent.getContext();
        final float x = parent.getWidth() / 2;
        final float y = parent.getHeight();
        // Seeded from the clock; the second Random below uses the same seed source for the sway
        // phase.
        final Random random = new Random(System.currentTimeMillis());
        final int size = sizeBase + random.nextInt(sizeRange);
        final int drift = driftBase + random.nextInt(driftRange);
        // A normal heart lives 2000 to 2499 ms and a large one 2000 to 2599 ms; both animators
        // below share this duration so sway and rise end together.
        final long duration = random.nextInt(large ? 600 : 500) + 2000L;
        int riseDistance = HeartAnimator.riseDistance;
        riseDistance = -riseDistance;

        ImageView heart;
        heart = new ImageView(context);

        // size / 2 is integer division, so a 25px heart is offset by 12px to centre it on the
        // start point.
        float centerX = x - (float) (size / 2);
        float centerY = y - (float) (size / 2);
        heart.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        heart.setImageResource(R.drawable.heart_stroke);
        heart.setX(centerX);
        heart.setY(centerY);
        // colorIndex++ runs only in the normal branch, so large hearts do not advance the colour
        // cycle; four normal hearts use the four tints, then the cycle repeats.
        heart.setColorFilter(large ? 0xFFFF1E46 : heartColors[(colorIndex++) % heartColors.length], PorterDuff.Mode.SRC_ATOP);

        final float phase;
        ValueAnimator driftAnimator;
        final int finalY = riseDistance;
        // nextInt(10) / 10 gives a starting phase from 0.0 to 0.9 of a sine cycle, so hearts do
        // not all sway in step.
        phase = (float) new Random(System.currentTimeMillis()).nextInt(10) / 10;
        driftAnimator = ValueAnimator.ofFloat(0, 1);
        driftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(final ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                // One full sine cycle over the whole duration, shifted by phase.
                float pos = (float) Math.sin(2 * Math.PI * (phase + progress));
                // Over the first 20% the amplitude ramps linearly (progress 0.1 gives factor 0.5),
                // so a heart with a non-zero phase does not jump sideways at the start.
                if (progress < 0.2F) {
                    pos = pos * (5 * progress);
                }
                float newX = centerX + drift * pos;
                heart.setX(newX);
                // Tilts up to 5 degrees against the sway direction.
                float degree = pos * -5;
                heart.setRotation(degree);
            }
        });
        driftAnimator.setDuration(duration);
        driftAnimator.setInterpolator(new LinearInterpolator());
        driftAnimator.start();
        ObjectAnimator riseAnimator;
        // y moves linearly from the start point up by riseDistance, while alpha and scale follow
        // the keyframe arrays that match the heart type.
        riseAnimator = ObjectAnimator.ofPropertyValuesHolder(
                heart,
                PropertyValuesHolder.ofFloat("y", centerY, centerY + finalY),
                PropertyValuesHolder.ofFloat("alpha", large ? largeAlphaKeyframes : alphaKeyframes),
                PropertyValuesHolder.ofFloat("scaleX", large ? largeScaleKeyframes : scaleKeyframes),
                PropertyValuesHolder.ofFloat("scaleY", large ? largeScaleKeyframes : scaleKeyframes)
        );
        riseAnimator.setDuration(duration);
        riseAnimator.setInterpolator(new LinearInterpolator());
        riseAnimator.start();
        riseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(final Animator animation) {
                boolean destroyed;
                Context context = parent.getContext();
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    // Activity.isDestroyed exists only from API 17, so on older devices only
                    // isFinishing is checked.
                    destroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
                    destroyed = destroyed || activity.isFinishing();
                } else {
                    destroyed = false;
                }
                if (destroyed) {
                    return;
                }
                // Removal runs only after the rise ends; the drift animator has the same duration,
                // so it ends at about the same time.
                parent.removeView(heart);
            }
        });
        parent.addView(heart);
    }

    public final void attach(@NonNull final FrameLayout container, @Nullable final FrameLayout overlay) {
        this.container = container;
        // Without an overlay, burst hearts go into the same container as normal hearts.
        this.overlay = overlay != null ? overlay : container;
        EventBus.getDefault().register(this);
        if (pendingHearts > 0) {
            handler.post(emitRunnable);
        }
    }

    public final void detach() {
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(emitRunnable);
    }

    @Subscribe
    public final void onHeartEvent(final HeartEvent event) {
        if (event.burst) {
            addHeart(overlay, true);
        } else {
            // Example: pending 0, heartCount 5, durationMillis 1000 gives pending 5 and an
            // interval of 200ms. heartCount 20 over 1000ms gives interval 50, which emitRunnable
            // raises to 120, and pending is capped at 1000 / 120 + 1 = 9.
            int heartCount = event.heartCount;
            int durationMillis = event.durationMillis;

            int leftDuration = 120;
            pendingHearts += heartCount;
            if (heartCount > 0) {
                // Keeps the divisor at least 1 for the interval calculation.
                pendingHearts = Math.max(pendingHearts, 1);
                animationInterval = durationMillis / pendingHearts;
                // With durationMillis under 120 this is 0, so pending drops to a single heart.
                int maxHeartCount = durationMillis / leftDuration;
                if (pendingHearts > maxHeartCount) {
                    pendingHearts = maxHeartCount + 1;
                }
                // Removing before posting leaves one emission chain, and the next heart starts
                // immediately at the new pace.
                handler.removeCallbacks(emitRunnable);
                handler.post(emitRunnable);
            }
        }
    }
}
