/*
 * Shows the crash dialog that asks the user whether to send a crash report, then finishes.
 * onCreate reads a BrokenInfo and a session id from the launching intent, copies the logger
 * settings carried in the BrokenInfo back into NeloLogger, builds a scrollable message view and
 * shows the dialog. OK, Cancel and a back-key cancel all end in onClick, which sends a crash dump
 * only for OK and then finishes the activity. The settings arrive in the intent because
 * CrashHandler's DialogTask kills its own process right after starting this activity.
 */
package com.cyvevik.crash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvevik.crash.android.BrokenInfo;
import com.e.a.a.device.StringUtils;

/**
 * Display dialog when app receives uncaught Crash.
 */
public class CrashDialogActivity extends Activity implements DialogInterface.OnClickListener {

    /**
     * Used when no BrokenInfo arrives or when its title or text resource id is 0 or less.
     */
    private String defaultTitle = "App has crashed.";
    private String defaultMessage = "An unexpected error occurred forcing the application to stop. Please help us fix this by sending us error data, all you have to do is click OK.";

    AlertDialog dialog;
    /**
     * Placeholder used for the session id when the intent does not supply one.
     */
    private String sessionId = "-";
    private BrokenInfo brokenInfo = null;

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        sessionId = StringUtils.defaultIfEmpty(getIntent().getStringExtra("SessionID"), "-");
        // Null when the activity is started without a "BROKEN_INFO" extra; every later use checks
        // for that, and onClick then puts a fixed message instead of a crash dump.
        brokenInfo = getIntent().getParcelableExtra("BROKEN_INFO");

        if (brokenInfo != null) {
            // A resource id above 0 counts as set; with 0 the icon is left unset and the title
            // falls back to defaultTitle.
            if (brokenInfo.resDialogIcon > 0) {
                builder.setIcon(brokenInfo.resDialogIcon);
            }

            if (brokenInfo.resDialogTitle > 0) {
                builder.setTitle(brokenInfo.resDialogTitle);
            } else {
                builder.setTitle(defaultTitle);
            }

            // Load Nelo Config !!!
            if (brokenInfo.crashReportMode != null) {
                // Each setting is copied only when present, so a null field or a maxFileSize of 0
                // or less leaves NeloLogger's current value; this restores the values CrashHandler
                // read from NeloLogger at crash time before onClick logs through it.
                NeloLogger.setUncaughtListener(brokenInfo.crashReportMode);
            }

            if (brokenInfo.neloSendMode != null) {
                NeloLogger.setNeloSendMode(brokenInfo.neloSendMode);
            }

            if (brokenInfo.neloEnable != null) {
                NeloLogger.setNeloEnable(brokenInfo.neloEnable);
            }

            if (brokenInfo.neloDebug != null) {
                NeloLogger.setDebug(brokenInfo.neloDebug);
            }

            if (brokenInfo.maxFileSize > 0) {
                NeloLogger.setMaxFileSize(brokenInfo.maxFileSize);
            }

            if (brokenInfo.sendInitLog != null) {
                NeloLogger.setSendInitLog(brokenInfo.sendInitLog);
            }
        }

        // View tree: content holds a ScrollView, which holds scrollContainer, which holds the
        // message TextView, so a long message scrolls inside the dialog.
        final LinearLayout content = new LinearLayout(CrashDialogActivity.this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(10, 10, 10, 10);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);

        final ScrollView scrollView = new ScrollView(CrashDialogActivity.this);
        // Weight 1 lets the ScrollView take all the height left in content.
        final LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.MATCH_PARENT, 1f);
        content.addView(scrollView, lparams);

        final LinearLayout scrollContainer = new LinearLayout(CrashDialogActivity.this);
        scrollContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(scrollContainer);

        // Body
        final TextView errView = new TextView(CrashDialogActivity.this);

        if (brokenInfo != null && brokenInfo.resDialogText > 0) {
            errView.setText(brokenInfo.resDialogText);
        } else {
            errView.setText(defaultMessage);
        }

        scrollContainer.addView(errView);

        builder.setView(content);
        // Both buttons report to this activity's onClick, which tells them apart by its which
        // argument.
        builder.setPositiveButton(android.R.string.ok, this);
        builder.setNegativeButton(android.R.string.cancel, this);

        final NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        // Removes the notification posted under id 666, if any, before the dialog appears.
        notificationManager.cancel(666);

        dialog = builder.create();

        // Touching outside cannot close the dialog, and a back-key cancel is handled as the
        // negative button, so every way out finishes the activity without sending.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface d) {
                CrashDialogActivity.this.onClick(d, DialogInterface.BUTTON_NEGATIVE);
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Only OK sends: with a BrokenInfo, the stored throwable's cause and message, its toString
        // and the session id go to logCrashDump; without one, a fixed custom message is put
        // instead.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (brokenInfo != null) {
                final Throwable crashError = brokenInfo.throwable;
                NeloLogger.logCrashDump(brokenInfo,
                        StringUtils.causeAndMessage(crashError.getCause(), crashError.getMessage()),
                        crashError.toString(),
                        sessionId);
            } else {
                NeloLogger.putCustomMessage("Symelor Crash Log", "Symelor Crash Log");
            }
        }

        // Finishing after every choice leaves no empty activity behind the closed dialog, since
        // this activity has no content of its own.
        CrashDialogActivity.this.finish();
    }

    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
}
