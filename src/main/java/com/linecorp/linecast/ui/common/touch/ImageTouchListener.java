/*
 * Touch listener that shrinks a view while it is pressed and grows it back to full size on release
 * or cancel. The target is looked up by id inside the touched view on each event, and the scale,
 * delay and duration come from resources. It always returns false, so the touch is not consumed
 * and click handling still runs.
 */
package com.linecorp.linecast.ui.common.touch;

import android.content.res.Resources;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.IdRes;

import com.linecorp.live.R;

// to make image shrink on click event
public final class ImageTouchListener implements View.OnTouchListener {

    @IdRes private final int targetViewId;
    private final float scaleFraction;
    private final long effectDelay;
    private final long effectDuration;

    public ImageTouchListener(int targetViewId, Resources res) {
        this.targetViewId = targetViewId;
        // Base and parent base are both 1, so a fraction resource of 90% would yield 0.9.
        scaleFraction = res.getFraction(R.fraction.scale_percentage, 1, 1);
        effectDelay = res.getInteger(R.integer.scale_effect_delay);
        effectDuration = res.getInteger(R.integer.scale_effect_duration);
    }

    @Override
    public final boolean onTouch(View parentView, MotionEvent event) {
        float scale;
        long animDelay;
        boolean startFromShrunk;

        // DOWN shrinks after effectDelay. UP grows back at once from the shrunk size. CANCEL grows
        // back from whatever scale the view has. MOVE and all other actions leave the view
        // untouched.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                scale = scaleFraction;
                animDelay = effectDelay;
                startFromShrunk = false;
                break;
            }
            case MotionEvent.ACTION_UP: {
                scale = 1f;
                animDelay = 0;
                startFromShrunk = true;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                scale = 1f;
                animDelay = 0;
                startFromShrunk = false;
                break;
            }
            default: {
                return false;
            }
        }


        // The target must be the touched view or one of its descendants, or findViewById returns
        // null. Clearing first drops any old-style animation before the new one starts.
        final View target = parentView.findViewById(targetViewId);
        target.clearAnimation();

        // on release, jump to the shrunk size first so the grow-back animation is always visible
        if (startFromShrunk) {
            target.setScaleX(scaleFraction);
            target.setScaleY(scaleFraction);
            // Handler() binds to the calling thread's looper, here the thread delivering the touch
            // event, so the layout request runs after this event is handled.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    target.requestLayout();
                }
            });
        }

        // Starting a new property animation on the same properties replaces the one in flight, so
        // a quick release interrupts a pending shrink.
        target.animate()
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(effectDuration)
                .setStartDelay(animDelay)
                .start();
        return false;
    }

}
