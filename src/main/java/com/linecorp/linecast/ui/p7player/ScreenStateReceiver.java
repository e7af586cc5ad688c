/*
 * Listens for the user unlocking the device and for the screen turning off. Each broadcast becomes
 * a call of the matching abstract hook, which runs later on the main thread. Subclasses supply the
 * two hooks, and callers register and unregister the receiver with the same context.
 */
package com.linecorp.linecast.ui.p7player;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

public abstract class ScreenStateReceiver extends BroadcastReceiver {

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract void onUserPresent();

    protected abstract void onScreenOff();

    public final void register(Context context) {
        if (context == null) { return; }

        IntentFilter userPresentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);

        // The same receiver is registered for both filters, so one unregisterReceiver call removes
        // both of them.
        context.registerReceiver(this, userPresentFilter);
        context.registerReceiver(this, screenOffFilter);
    }

    public final void unregister(Context context) {
        if (context == null) { return; }

        try {
            // Android throws IllegalArgumentException when the receiver is not registered, so a
            // second unregister, or one before any register, is ignored.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager kMgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return kMgr.inKeyguardRestrictedInputMode();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) { return; }

        switch (intent.getAction()) {
            case Intent.ACTION_USER_PRESENT:
                // Posting defers the hook to the main looper even when the broadcast is already
                // delivered on that thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onUserPresent();
                    }
                });

                break;

            case Intent.ACTION_SCREEN_OFF:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onScreenOff();
                    }
                });

                break;
        }
    }
}
