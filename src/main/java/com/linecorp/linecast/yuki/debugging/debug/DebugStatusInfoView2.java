/*
 * Shows text polled from a DebugInfoProvider as small white text. While the view is visible, a
 * Timer asks the provider for text every second, starting after 500 ms, and posts setText to the
 * UI thread. Polling stops when the view is hidden or detached, or when onDraw has not run for 3
 * seconds. The next onDraw of a visible view starts it again. startTimer and stopTimer synchronize
 * on the view because the timer thread can also stop the timer.
 */
package com.linecorp.linecast.yuki.debugging.debug;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Timer;
import java.util.TimerTask;

public class DebugStatusInfoView2 extends AppCompatTextView {
    private long lastDrawTime = 0;
    private Timer timer;
    /**
     * Read on the timer thread. With no provider set the timer still runs, but the text is left
     * unchanged.
     */
    DebugInfoProvider provider;

    public void setProvider(DebugInfoProvider provider) {
        this.provider = provider;
    }

    public DebugStatusInfoView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    public DebugStatusInfoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public DebugStatusInfoView2(Context context) {
        super(context);
        applyStyle();
    }

    private void applyStyle() {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        setTextColor(Color.WHITE);

        setShadowLayer(1, 1, 1, Color.argb(25, 0, 0, 0));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        int visibility = getVisibility();
        if (visibility == VISIBLE) {
            startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopTimer();
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            startTimer();
        } else {
            stopTimer();
        }
    }

    private synchronized void startTimer() {
        if (timer == null) {
            final Timer newTimer = new Timer();
            timer = newTimer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    long now = SystemClock.uptimeMillis();
                    // Stop polling once nothing has been drawn for 3 seconds
                    if (lastDrawTime != 0 && now - lastDrawTime >= 3000) {
                        synchronized (DebugStatusInfoView2.this) {
                            // Only the timer this task belongs to is stopped, so a leftover task
                            // cannot cancel a newer timer started after a stop and restart.
                            if (timer == newTimer) {
                                stopTimer();
                            }
                        }
                        return;
                    }

                    if (provider != null) {

                        // The provider is called on the timer thread; only the setText call is
                        // posted to the UI thread.
                        final String info = provider.getDebugInfo();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setText(info);
                            }
                        });
                    }
                }
            }, 500, 1000);
        }
    }

    private synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each draw pushes back the 3-second idle stop. A draw of a visible view that has no timer
        // restarts polling.
        lastDrawTime = SystemClock.uptimeMillis();

        int visibility = getVisibility();
        if (visibility == VISIBLE && timer == null) {
            startTimer();
        }
    }

    public interface DebugInfoProvider {
        String getDebugInfo();
    }
}
