/*
 * Keeps one lazily created shared instance whose cancelTimers stops every non-null Timer in its
 * array. A null array, or null slots in it, are skipped, so the call does nothing in those cases.
 */
package com.linecorp.linecast.ui;

import org.greenrobot.eventbus.EventBus;

import java.util.Timer;

public final class UserChannelTimerController {
    public static  String tag = "UserChannelTimerController";
    private static UserChannelTimerController instance;
    private Timer[]                           timers;
    EventBus                                  eventBus = EventBus.getDefault();

    /**
     * The first call creates the instance and every later call returns that same object; the null
     * check has no locking around it.
     */
    public static UserChannelTimerController getInstance() {
        if (instance == null) {
            instance = new UserChannelTimerController();
        }
        return instance;
    }

    public final void cancelTimers() {
        if (timers != null) {
            for (Timer timer : timers) {
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
    }
}
