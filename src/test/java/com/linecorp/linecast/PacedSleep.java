package com.linecorp.linecast;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's paused clock moves only when something sleeps: SystemClock.sleep in any thread adds its time at
 * once. The app's log senders sleep a second in an endless loop, so on an idle machine the clock raced days ahead in
 * seconds and timers (the recorder's on-air clock) filled the main thread without end, while on a busy machine it
 * crawled. A sleep off the main thread here takes a hundredth of its time for real before the clock moves, so the
 * app's clock runs at a steady pace, ahead of the wall clock, whatever the machine's load. Every test has it
 * (robolectric.properties).
 */
@Implements(SystemClock.class)
public class PacedSleep extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (millis > 0 && Looper.myLooper() != Looper.getMainLooper()) {
            try {
                Thread.sleep(Math.max(1, millis / 100));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowPausedSystemClock.sleep(millis);
    }
}
