/*
 * Starts activities: restarting the app from its launch intent, bringing the main screen forward
 * with optional data, and opening URLs. openUrl sends links that use the app's own scheme straight
 * to LaunchActivity and all other links to any app that matches. startActivitySafely starts an
 * intent only when some activity can handle it, and shows an error message otherwise.
 */
package com.linecorp.linecast.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.LaunchActivity;
import com.linecorp.linecast.ui.MainActivityNew;
import com.linecorp.live.R;

public final class IntentUtils {

    /**
     * This method will restart your app
     */
    public static void restartApp(Context context) {
        if (context == null) {
            return;
        }

        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();

        Intent i = manager.getLaunchIntentForPackage(packageName);
        // CLEAR_TASK replaces the app's existing task with a fresh one that starts at the launch
        // activity. The boolean extra marks the intent as a restart.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("android.intent.extra.EXTRA_RESTART_APP", true);
        context.startActivity(i);
    }

    public static void openMainActivity(Context context, @Nullable Uri data) {
        if (context == null) {
            Logger.warn("Context is Null..");
            return;
        }

        Intent intent = new Intent(context, MainActivityNew.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivityNew. Activities above it are
        // closed, and the intent goes to onNewIntent instead of creating a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (data != null) {
            intent.setData(data);
        }
        context.startActivity(intent);
    }

    public static void openUrl(@Nullable Context context, @NonNull String url) {
        if (context == null) {
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        i.setData(uri);

        if (context.getString(R.string.scheme).equals(uri.getScheme())) {
            i.setClass(context, LaunchActivity.class);
        }
        startActivitySafely(context, i);
    }

    public static void startActivitySafely(@Nullable Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        // The intent is resolved against the application's package manager. When nothing matches,
        // the no-app message is shown instead of starting.
        if (intent.resolveActivity(LineCastApp.getInstance().getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            LineCastApp.getConfig().showRes(R.string.common_error_no_app, 0);
        }
    }
}
