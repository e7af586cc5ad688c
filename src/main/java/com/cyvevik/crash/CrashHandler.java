/*
 * Replaces the process-wide default uncaught exception handler with this one, keeping the previous
 * handler to chain to, and on SDK 14 and above records the most recently created activity other
 * than the crash dialog. uncaughtException chooses by reportMode: NONE or a null mode goes
 * straight to the previous handler, SLIENT first runs SendLogTask and waits up to two seconds for
 * it, and DIALOG runs DialogTask, which starts CrashDialogActivity with a BrokenInfo snapshot of
 * the logger settings and then ends the process. An exception thrown while handling still falls
 * back to the previous handler.
 */
package com.cyvevik.crash;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.cyvevik.crash.android.ActivityLifecycleListener;
import com.cyvevik.crash.android.AndroidVersion;
import com.cyvevik.crash.android.BrokenInfo;
import com.cyvevik.crash.android.LifecycleRegistrar;
import com.e.a.a.device.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Manages the status of uncaught exceptions.
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static String TAG = "[SYMELOR] CrashHandler";

    /**
     * Last created activity other than the crash dialog.
     */
    WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

    /**
     * Handler that was installed before this one; null when none was set, so every call to it is
     * guarded.
     */
    final Thread.UncaughtExceptionHandler defaultHandler;

    private final Application application;
    private final String projectName;
    private final boolean debugMode;

    private final CrashReportMode reportMode;
    private SendPolicy sendPolicy;

    /**
     * Constructing an instance installs it at once; a second instance would capture this one as
     * its defaultHandler and chain to it.
     */
    public CrashHandler(final Application application, final CrashReportMode reportMode, final String projectName, final boolean debugMode) {
        this.application = application;
        this.projectName = projectName;
        this.debugMode = debugMode;
        this.reportMode = reportMode;

        new StringBuilder("[CrashHandler] crashReportMode : ").append(reportMode);

        // Below SDK 14 no lifecycle callbacks are registered, so currentActivity stays empty and
        // DialogTask finishes no activity.
        if (AndroidVersion.getSdkVersion() >= 14) {
            ActivityLifecycleListener activityLifecycleListener = new ActivityLifecycleListener() {
                @Override
                public void onActivityCreated(final Activity activity, final Bundle bundle) {
                    // The dialog activity is skipped so DialogTask finishes the app's own screen
                    // rather than the dialog; the weak reference lets a destroyed activity be
                    // collected normally.
                    if (!(activity instanceof CrashDialogActivity)) {
                        currentActivity = new WeakReference<Activity>(activity);
                    }
                }
                @Override
                public void onActivityStarted(final Activity activity) { }
                @Override
                public void onActivityResumed(final Activity activity) { }
                @Override
                public void onActivitySaveInstanceState(final Activity activity, final Bundle bundle) { }
                @Override
                public void onActivityPaused(final Activity activity) { }
                @Override
                public void onActivityStopped(final Activity activity) { }
                @Override
                public void onActivityDestroyed(final Activity activity) { }
            };

            LifecycleRegistrar.register(application, activityLifecycleListener);
        }

        // The previous handler must be read before installing this one; in the other order it
        // would capture this handler and chain to itself.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    @Override
    public final void uncaughtException(final Thread crashedThread, final Throwable crashError) {
        try {
            // Modes are compared with ==, so a null reportMode matches no branch and ends in the
            // final else, chaining like NONE.
            if (this.reportMode == CrashReportMode.NONE) {
                new StringBuilder("[uncaughtException] error occur : ").append(crashError.toString()).append(" / message : ").append(crashError.getMessage());

                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(crashedThread, crashError);
                }
            } else if (this.reportMode == CrashReportMode.SLIENT) {
                new StringBuilder("[uncaughtException] error occur : ").append(crashError.toString()).append(" / message : ").append(crashError.getMessage());

                try {
                    final SendLogTask sendLogTask = new SendLogTask(this, crashedThread, crashError);
                    // get(2, SECONDS) blocks the crashing thread for at most two seconds while the
                    // send runs on an AsyncTask worker; cancellation, failure, interruption and
                    // timeout are all caught, so the previous handler is still called afterwards.
                    sendLogTask.execute().get(2, TimeUnit.SECONDS);
                } catch (CancellationException ex) {
                    new StringBuilder("CancellationException ex: ").append(ex.toString());
                } catch (ExecutionException ex) {
                    new StringBuilder("ExecutionException ex: ").append(ex.toString());
                } catch (InterruptedException ex) {
                    new StringBuilder("InterruptedException ex: ").append(ex.toString());
                } catch (TimeoutException ex) {
                    new StringBuilder("TimeoutException ex: ").append(ex.toString());
                }

                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(crashedThread, crashError);
                }
            } else if (this.reportMode == CrashReportMode.DIALOG) {
                new StringBuilder("[uncaughtException] error occur : ").append(crashError.toString()).append(" / message : ").append(crashError.getMessage());

                // DIALOG does not chain to the previous handler; DialogTask ends the process
                // itself.
                final DialogTask dialogTask = new DialogTask();
                dialogTask.execute(crashError);
            } else {
                new StringBuilder("[uncaughtException] error occur : ").append(crashError.toString()).append(" / message : ").append(crashError.getMessage());

                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(crashedThread, crashError);
                }
            }
        } catch (Exception e) {
            // Any exception from the branches above, for example from starting a task, still hands
            // the crash to the previous handler.
            new StringBuilder("[uncaughtException] error occur : ").append(crashError.toString()).append(" / message : ").append(crashError.getMessage());

            if (defaultHandler != null) {
                defaultHandler.uncaughtException(crashedThread, crashError);
            }
        }
    }

    /**
     * Used at {@link CrashReportMode#DIALOG}.
     * Show dialog, ask user to send error log to server or not.
     */
    public final void showCrashDialog(final Throwable crashError) {
        // Without an application context no dialog is started.
        if (application != null) {
            final Intent intent = new Intent(application, CrashDialogActivity.class);
            try {
                final BrokenInfo brokenInfo = new BrokenInfo();

                brokenInfo.throwable = crashError;

                // Any exception while building the intent is caught below, and then no dialog is
                // started.
                final Nelo2Configuration config = NeloLogger.getConfig();

                // Each resource id is picked in order: the explicit config id if above 0, else the
                // DialogResources value if that annotation is set, else a fallback. For the icon
                // the fallback is the system alert icon; for title and text it is 0, which
                // CrashDialogActivity turns into its built-in English strings. Example:
                // resDialogTitle 0 and neloConfig null give 0, so the dialog shows "App has
                // crashed.".
                brokenInfo.resDialogIcon = (config.resDialogIcon > 0) ? config.resDialogIcon : (config.neloConfig != null) ? config.neloConfig.iconResId() : android.R.drawable.ic_dialog_alert;
                brokenInfo.resDialogTitle = (config.resDialogTitle > 0) ? config.resDialogTitle : (config.neloConfig != null) ? config.neloConfig.labelResId() : 0;
                brokenInfo.resDialogText = (config.resDialogText > 0) ? config.resDialogText : (config.neloConfig != null) ? config.neloConfig.detailResId() : 0;

                // Load Nelo Config !!!
                brokenInfo.crashReportMode = NeloLogger.getUncaughtListener();
                // These settings travel with the intent so CrashDialogActivity can restore them
                // into NeloLogger after this process ends.
                brokenInfo.neloSendMode = NeloLogger.getNeloSendMode();
                brokenInfo.neloEnable = NeloLogger.isNeloEnable();

                brokenInfo.neloDebug = NeloLogger.isDebug();
                brokenInfo.maxFileSize = NeloLogger.getMaxFileSize();

                brokenInfo.sendInitLog = NeloLogger.getSendInitLog();

                intent.putExtra("BROKEN_INFO", brokenInfo);
                intent.putExtra("SessionID", NeloLogger.getInstallId());

                // Required because the activity is started from the Application context rather
                // than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // start activity
                application.startActivity(intent);
            } catch (Exception e) {
                new StringBuilder("[notifyDialog] notifyDialog : ").append(e.toString()).append(" / message : ").append(e.getMessage());
            }
        }
    }

    /**
     * Implement {@link AsyncTask} class to show Crash Dialog.
     */
    public final class DialogTask extends AsyncTask<Throwable, Void, Void> {
        /**
         * Runs on an AsyncTask worker thread. The dialog is requested only when exactly one
         * throwable is passed; after that the tracked activity is finished, its reference cleared
         * and this process killed, whether or not the dialog start succeeded.
         */
        @Override
        protected final Void doInBackground(final Throwable... throwables) {
            if (throwables != null && throwables.length == 1) {
                showCrashDialog(throwables[0]);
            }

            final Activity sourceActitity = currentActivity.get();
            if (sourceActitity != null) {
                sourceActitity.finish();
                currentActivity.clear();
            }

            android.os.Process.killProcess(android.os.Process.myPid());
            // Reached only if execution continues after killProcess; the return below only
            // satisfies the Void signature.
            System.exit(10);

            return null;
        }
    }

    /**
     * Implement {@link AsyncTask} class to send error data to server.
     */
    final static class SendLogTask extends AsyncTask<Void, Void, Void> {
        /**
         * Weak so the task does not keep the handler reachable; if it has been collected, nothing
         * is sent.
         */
        private final WeakReference<CrashHandler> handlerRef;
        private final Thread crashedThread;
        private final Throwable crashError;

        SendLogTask(final CrashHandler crashHandler, final Thread crashedThread, final Throwable crashError) {
            this.handlerRef = new WeakReference<CrashHandler>(crashHandler);
            this.crashedThread = crashedThread;
            this.crashError = crashError;
        }

        @Override
        protected final Void doInBackground(final Void... arg) {
            final CrashHandler crashHandler = handlerRef.get();
            if (crashHandler != null) {
                // With a policy set, nothing is sent unless shouldSendOnCrash returns true;
                // without one, every initialized instance is processed in the else branch.
                if (crashHandler.sendPolicy != null) {

                    if (crashHandler.sendPolicy.shouldSendOnCrash()) {
                        for (Map.Entry<String, NeloInstance> entry : NeloLogger.getInstances().entrySet()) {
                            final String neloName = entry.getKey();
                            final NeloInstance neloInstance = entry.getValue();
                            // Null or uninitialized instances are skipped entirely.
                            if (neloInstance != null && neloInstance.initialized) {

                                // If sendPolicy exists.
                                if (crashHandler.sendPolicy != null) {
                                    // Flushing happens before the default instance logs the crash;
                                    // with a policy, a SESSION_BASE instance is flushed only when
                                    // shouldSendSessionLog is true.
                                    if (crashHandler.sendPolicy.shouldSendSessionLog() && neloInstance.getSendMode() == SendMode.SESSION_BASE) {
                                        neloInstance.flush();
                                    }
                                } else {
                                    if (neloInstance.getSendMode() == SendMode.SESSION_BASE) {
                                        neloInstance.flush();
                                    }
                                }

                                // logCrashDump to default
                                if (neloName.equalsIgnoreCase(NeloLogger.getDefaultName())) {
                                    // Only the entry whose name equals
                                    // NeloLogger.getDefaultName(), ignoring case, logs the crash.
                                    // Its sender is switched to SendMode.ALL first and is not
                                    // switched back; a null crashError logs a fixed fatal message
                                    // instead.
                                    if (crashError != null) {
                                        neloInstance.sender.setSendMode(SendMode.ALL);
                                        neloInstance.logCrashFatal(
                                                crashError,
                                                StringUtils.causeAndMessage(crashError.getCause(), crashError.getMessage()),
                                                crashError.toString(),
                                                null,
                                                Boolean.TRUE);
                                    }
                                    else {
                                        neloInstance.sender.setSendMode(SendMode.ALL);
                                        neloInstance.logFatal("Symelor Crash Log", "Symelor Crash Log");
                                    }
                                }
                            }
                        }
                    }

                } else {

                    // Here sendPolicy is null, so the inner check below always takes its else
                    // branch: every initialized SESSION_BASE instance is flushed, then the default
                    // instance logs the crash as in the branch above.
                    for (Map.Entry<String, NeloInstance> entry : NeloLogger.getInstances().entrySet()) {
                        final String neloName = entry.getKey();
                        final NeloInstance neloInstance = entry.getValue();
                        if (neloInstance != null && neloInstance.initialized) {

                            // If sendPolicy exists.
                            if (crashHandler.sendPolicy != null) {
                                if (crashHandler.sendPolicy.shouldSendSessionLog() && neloInstance.getSendMode() == SendMode.SESSION_BASE) {
                                    neloInstance.flush();
                                }
                            } else {
                                if (neloInstance.getSendMode() == SendMode.SESSION_BASE) {
                                    neloInstance.flush();
                                }
                            }

                            // logCrashDump to default
                            if (neloName.equalsIgnoreCase(NeloLogger.getDefaultName())) {
                                if (crashError != null) {
                                    neloInstance.sender.setSendMode(SendMode.ALL);
                                    neloInstance.logCrashFatal(
                                            crashError,
                                            StringUtils.causeAndMessage(crashError.getCause(), crashError.getMessage()),
                                            crashError.toString(),
                                            null,
                                            Boolean.TRUE);
                                }
                                else {
                                    neloInstance.sender.setSendMode(SendMode.ALL);
                                    neloInstance.logFatal("Symelor Crash Log", "Symelor Crash Log");
                                }
                            }
                        }
                    }
                }
            }

            return null;
        }
    }
}
