/*
 * Formats activity lifecycle events into debug log lines. logActivity is static and uses none of
 * the singleton's state. The singleton also holds a main-looper Handler and a runnable that starts
 * an activity for a fixed intent action through a weakly held Context. When that Context has been
 * cleared, the runnable logs the fact instead; any exception from starting the activity is logged
 * rather than thrown.
 */
package com.linecorp.linecast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.ui.SingleFragmentActivity;

import java.lang.ref.WeakReference;

public final class ActivityLogger {

    private static ActivityLogger instance = new ActivityLogger();

    public static ActivityLogger getInstance() {
        return instance;
    }

    private ActivityLogger() {
    }

    /**
     * Held weakly so that a stored Context can still be garbage-collected.
     */
    private WeakReference<Context> contextRef;
    Handler handler = new Handler(Looper.getMainLooper());

    Runnable openDevConsole = new Runnable() {
        @Override
        public void run() {
            try {
                Context context = contextRef != null ? contextRef.get() : null;
                if (context == null) {
                    AppLogger.logTaggedInfo("P7DebugUtil", "context is null");
                } else {
                    Intent intent = new Intent("com.linecorp.linelive.devconsole.REAL");
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                AppLogger.logError(e);
            }
        }
    };

    /**
     * For a SingleFragmentActivity subclass named Foo, it logs "[Activity] resumed : Foo
     * hash=<hashCode>, fragment=<currentFragment>". Other activities are logged by their fully
     * qualified class name, without the fragment part.
     */
    public static void logActivity(String state, Activity activity) {
        final StringBuilder builder = new StringBuilder();
        builder.append("[Activity] ").append(state).append(" : ");

        boolean hasFragment = activity instanceof SingleFragmentActivity;
        if (hasFragment) {
            builder.append(activity.getClass().getSimpleName());
        } else {
            final String className = activity.getClass().getName();
            builder.append(className);
        }

        builder.append(" hash=").append(activity.hashCode());

        if (hasFragment) {
            builder.append(", fragment=").append(((SingleFragmentActivity)activity).currentFragment);
        }

        AppLogger.logDebug(builder.toString());
    }

}
