/*
 * Spawns heart views that rise, sway and fade inside a FrameLayout, driven by HeartEvent objects.
 * attach stores the layouts and passes this object to EventBus.getDefault().a. It must run before
 * any event arrives, since addHeart reads the layout it is given. A regular event adds to the
 * shared pendingHearts count and restarts the emitter Runnable on the main-thread handler, which
 * adds one heart per tick until the count reaches zero. A burst event adds one larger heart to
 * targetLayout at once.
 */
package com.linecorp.linecast.ui.heartanim;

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

import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.live.R;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class HeartAnimator {
    private static final int[] colors = {
            0xff23d7b1,
            0xff03c5de,
            0xff397eff,
            0xffc659ff,
    };

    /**
     * Keyframes are spread evenly over the lifetime. With 7 values each step is duration/6, so a
     * heart reaches full size at one third and shrinks to 0.8 only in the last step.
     */
    private static final float[] scaleKeys = {
            0.0f, 0.7f, 1.0f, 1.0f, 1.0f, 1.0f, 0.8f
    };

    /**
     * Four values sit at thirds of the lifetime: steady at 0.5 for the first third, then fading to
     * 0 by the end.
     */
    private static final float[] alphaKeys = {
            0.5f, 0.5f, 0.2f, 0f
    };

    /**
     * Burst hearts overshoot to 1.3 in the first ninth of their lifetime before settling at 1.1
     * and then 1.0.
     */
    private static final float[] bigScaleKeys = {
            0.0f, 1.3f, 1.1f, 1.1f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.8f
    };

    /**
     * The burst alpha flickers between 0.7 and 0.8 for most of the lifetime, then fades out over
     * the last two steps.
     */
    private static final float[] bigAlphaKeys = {
            0.0f, 0.8f, 0.7f, 0.8f, 0.7f, 0.8f, 0.8f, 0.8f, 0.3f, 0f
    };

    private static final int riseDistance = DialogHelper.dpToPx(225);

    private static final int swayBase = DialogHelper.dpToPx(0);

    private static final int swayRange = DialogHelper.dpToPx(10);

    private static final int minHeartSize = DialogHelper.dpToPx(20);

    private static final int heartSizeRange = DialogHelper.dpToPx(10);
    /**
     * container for the regular hearts
     */
    public FrameLayout container;
    /**
     * container for the burst hearts; falls back to {@link #container}
     */
    public FrameLayout targetLayout;
    /**
     * Advanced on every regular heart, so consecutive hearts cycle through the colors in order.
     */
    private int colorIndex = 0;
    /**
     * Hearts still queued; onHeartEvent raises and clamps it, and emitter takes one per tick.
     */
    public int pendingHearts = 0;
    /**
     * Milliseconds between emitter ticks, derived from the event duration; emitter never waits
     * less than 120.
     */
    private int emitInterval = 120;
    public Handler handler = new Handler(Looper.getMainLooper());

    private void addHeart(FrameLayout targetLayout, boolean isBigEvent) {
        final Context context = targetLayout.getContext();
        Random r = new Random(System.currentTimeMillis());
        // The heart is centered horizontally, with its top edge half a heart above the layout's
        // bottom. Its size is 20dp plus a random 0 to 10dp.
        final float cx = targetLayout.getWidth() / 2;
        final int size = minHeartSize + r.nextInt(heartSizeRange);
        final float x = cx - size / 2;
        final float y = targetLayout.getHeight() - size / 2;
        final int sway = swayBase + r.nextInt(swayRange);
        final int dy = -riseDistance;


        // Lifetime is 2000 ms plus up to 500 ms, or up to 600 ms for bursts. Both animators share
        // it, so sway and rise end together.
        final long duration = 2000 + r.nextInt(isBigEvent? 600 : 500);

        final ImageView heart = new ImageView(context);
        heart.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        heart.setImageResource(R.drawable.heart_stroke);
        heart.setX(x);
        heart.setY(y);

        heart.setColorFilter(isBigEvent? 0xffff1e46 : colors[ (colorIndex++) % colors.length ], PorterDuff.Mode.SRC_ATOP);

        // The phase is one of 0.0 to 0.9 in tenths and shifts where on the sine wave the sway
        // begins.
        final float phase = new Random(System.currentTimeMillis()).nextInt(10) / 10.f;
        ValueAnimator sin = ValueAnimator.ofFloat(0f, 1f);
        sin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float t = (Float) animation.getAnimatedValue();

                // One sine cycle runs over the lifetime, and the amplitude ramps in over the first
                // 20% so the heart starts exactly at x. At t=0.1 with phase 0, sin(0.2π)≈0.59
                // times 0.5 gives 0.29 of sway. Rotation follows within ±5 degrees.
                float amp = (float) Math.sin((phase + t)  * 2.0d * Math.PI);
                if (t < 0.2f) {
                    amp *= t * 5.f;
                }

                heart.setX(x + sway * amp);
                heart.setRotation(amp * -5f);
            }
        });
        sin.setDuration(duration);
        sin.setInterpolator(new LinearInterpolator());
        sin.start();

        // The rise is linear over 225dp, while the alpha and scale arrays are spaced evenly across
        // the same duration.
        ValueAnimator anim = ObjectAnimator.ofPropertyValuesHolder(heart,
                PropertyValuesHolder.ofFloat("y", y, y + dy),
                PropertyValuesHolder.ofFloat("alpha", isBigEvent? bigAlphaKeys : alphaKeys),
                PropertyValuesHolder.ofFloat("scaleX", isBigEvent? bigScaleKeys : scaleKeys),
                PropertyValuesHolder.ofFloat("scaleY", isBigEvent? bigScaleKeys : scaleKeys)
                );
        anim.setDuration(duration);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
        // Removes the heart when it finishes. Removal is skipped if the layout's Activity is
        // finishing or, on API 17 and later, destroyed.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Context context = targetLayout.getContext();
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) || activity.isFinishing()) {
                        return;
                    }
                }

                targetLayout.removeView(heart);
            }
        });

        targetLayout.addView(heart);
    }

    /**
     * A burst event asks for one big heart and ignores count and duration. Otherwise count hearts
     * are spread over duration ms; of builds such a regular event.
     */
    public static final class HeartEvent {
        public boolean burst;
        public int count;
        public int duration;

        public HeartEvent(boolean burst, int count, int duration) {
            this.burst = burst;
            this.count = count;
            this.duration = duration;
        }

        public static HeartEvent of(int count, int duration) {
            return new HeartEvent(false, count, duration);
        }
    }

    public void attach(@NonNull FrameLayout container, @Nullable FrameLayout targetLayout) {
        this.container = container;
        this.targetLayout = targetLayout != null ? targetLayout : container;
        EventBus.getDefault().register(this);
    }

    /**
     * Each run emits one regular heart into container. While hearts remain, it reposts itself
     * after max(120, emitInterval) ms; with nothing pending it does nothing.
     */
    public Runnable emitter = new Runnable() {
        @Override
        public void run() {
            if (pendingHearts == 0) {
                return;
            }

            pendingHearts--;
            addHeart(container, false);

            if (pendingHearts > 0) {
                handler.postDelayed(emitter, Math.max(120, emitInterval));
            }
        }
    };

    @Subscribe
    public void onHeartEvent(HeartEvent event) {

        if (event.burst) {
            addHeart(targetLayout, true);
            return;
        }

        int count = event.count;
        int duration = event.duration;

        pendingHearts += count;

        // Example: count 10 and duration 3000 with nothing pending give an interval of 300 and a
        // cap of 25, so 10 hearts go out 300 ms apart. Count 50 gives an interval of 60, so
        // pending is cut to 26, and the 120 ms floor spreads them over about 3 s. The max with 1
        // keeps the divisor nonzero.
        if (count > 0) {
            pendingHearts = Math.max(pendingHearts, 1);
            emitInterval = duration / pendingHearts;
            int maxPendingHearts = duration / 120;
            if (pendingHearts > maxPendingHearts) {
                pendingHearts = maxPendingHearts + 1;
            }

            // Removing first keeps a single emitter chain scheduled, and post emits the first
            // heart without delay.
            handler.removeCallbacks(emitter);
            handler.post(emitter);
        }
    }
}
