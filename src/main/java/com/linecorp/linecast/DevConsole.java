/*
 * Holds one eagerly created DevConsole shared through getInstance. It carries a Runnable that
 * starts an activity for a fixed intent action from a weakly referenced context, and a Handler on
 * the main looper for posting work. logActivity is a static helper that logs a one-line
 * description of an activity.
 */
package com.linecorp.linecast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.SingleFragmentActivity;

import java.lang.ref.WeakReference;

public final class DevConsole {
    private static DevConsole instance = new DevConsole();
    // Opens the developer console from the context held in contextRef.
    Runnable launchRunnable = new Runnable() {
        @Override
        public final void run() {
            try {
                Context context;
                // A null reference and a cleared one both end in the logged return, so a context
                // that has been collected is never used.
                if (DevConsole.this.contextRef != null) {
                    context = DevConsole.this.contextRef.get();
                } else {
                    context = null;
                }
                if (context == null) {
                    Logger.logWithTag("P7DebugUtil", "context is null");
                    return;
                }
                context.startActivity(new Intent("com.linecorp.linelive.devconsole.REAL"));
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Context> contextRef;

    public static DevConsole getInstance() {
        return instance;
    }

    private DevConsole() {
    }

    public static void logActivity(String where, Activity activity) {
        StringBuilder sb = new StringBuilder();
        sb.append("[Activity] ").append(where).append(" : ");
        // Only SingleFragmentActivity instances add their current fragment; they print the simple
        // class name, while other activities print the fully qualified one.
        if (activity instanceof SingleFragmentActivity) {
            sb.append(activity.getClass().getSimpleName());
            sb.append(" hash=").append(activity.hashCode());
            sb.append(", fragment=").append(((SingleFragmentActivity) activity).currentFragment);
        } else {
            sb.append(activity.getClass().getName());
            sb.append(" hash=").append(activity.hashCode());
        }
        Logger.logMessage(sb.toString());
    }
}
