/*
 * Holds a value that can be set now and replaced later on the Handler's thread. setValue cancels
 * any pending replacement, so the latest setValue or setValueDelayed call wins. Handler() binds to
 * the creating thread's Looper. Writing the public field directly skips the cancellation.
 */
package com.linecorp.linecast.util;

import android.os.Handler;

public final class DelayedValue<T> {

    private Handler handler = new Handler();
    private Runnable pendingUpdate;

    public T value;

    public void setValue(T newValue) {
        if (pendingUpdate != null) {
            handler.removeCallbacks(pendingUpdate);
            pendingUpdate = null;
        }
        this.value = newValue;
    }

    public void setValueDelayed(T immediateValue, T newValue, long updateDelayMillis) {
        setValue(immediateValue);

        pendingUpdate = new Runnable() {
            @Override
            public void run() {
                DelayedValue.this.value = newValue;
            }
        };

        handler.postDelayed(pendingUpdate, updateDelayMillis);
    }

    public T getValue() {
        return value;
    }
}
