/*
 * Declares the log client's defaults as an annotation placed on a type. RUNTIME retention lets the
 * values be read by reflection while the app runs, and @Inherited lets a subclass of the annotated
 * class carry them too.
 */
package com.symelor.config;

import com.symelor.core.LogMode;
import com.symelor.core.SendMode;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Log client settings put on the application class; Nelo2Log reads them through
 * DefaultNelo2Config, whose values set in code win over these.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Nelo2Config {
    /**
     * LogBuilder looks this up again on every sendThriftEvent, so each send uses the value current
     * at that moment.
     */
    String getCollectorUrl() default "collector.example";

    /**
     * Unlike the collector URL, this is read once when a LogBuilder is built and kept in its
     * params, so later builders alone see a new value.
     */
    int getServerPort() default 10006;

    String getProjectName() default "symelor-android-test";

    String getProjectVersion() default "1.0.0";

    /**
     * LogBuilder falls back to this same text when its own log type is null or empty.
     */
    String getLogType() default "symelor-log";

    String getLogSource() default "symelor-android";

    /**
     * With SLIENT the crash handler sends a report before handing the exception on; with NONE it
     * only hands it on.
     */
    LogMode getMode() default LogMode.SLIENT;

    SendMode getSendMode() default SendMode.ALL;

    int getResDialogIcon() default android.R.drawable.ic_dialog_alert;

    int getResDialogText() default 0;

    int getResDialogTitle() default 0;

    boolean isEnableSendLogCatMain() default false;

    boolean isEnableSendLogCatRadio() default false;

    boolean isEnableSendLogCatEvents() default false;

    boolean isDebug() default false;

    boolean isSendInitLog() default true;
}
