/*
 * Holds SDK settings. Only the three dialog resource ids and the DialogResources annotation are
 * package-visible; CrashHandler.showCrashDialog reads them to choose the crash dialog's icon,
 * title and text, while the private fields stay null until set and appear here only in toString.
 */
package com.cyvevik.crash;

import com.obnotix.report.annotation.DialogResources;

/**
 * SYMELOR Configuration
 */
public final class Nelo2Configuration {

    /**
     * A value of 0 means unset, and CrashHandler then falls back to the DialogResources annotation.
     */
    int resDialogIcon = 0;
    /**
     * When both the id and the annotation are missing, title and text stay 0 and
     * CrashDialogActivity shows its built-in English strings.
     */
    int resDialogTitle = 0;
    int resDialogText = 0;

    /**
     * May be null, since the constructor accepts any value; the dialog icon then falls back to the
     * system alert icon.
     */
    DialogResources neloConfig;

    private String collectorUrl = null;

    private String projectName = null;
    private String projectVersion = null;
    private String logType = null;
    private String logSource = null;

    private CrashReportMode reportMode = null;
    private SendMode sendMode = null;

    private Boolean enableLogcatMain = null;
    private Boolean enableLogcatRadio = null;
    private Boolean enableLogcatEvents = null;

    private Boolean debug = null;

    private SessionLogMode sendInitLog = null;

    private LogLevel logLevel = null;

    public Nelo2Configuration(final DialogResources neloConfig) {
        this.neloConfig = neloConfig;
    }

    @Override
    public final String toString() {
        return "Nelo2Configuration{" +
                "resDialogIcon=" + resDialogIcon +
                ", resDialogTitle=" + resDialogTitle +
                ", resDialogText=" + resDialogText +
                ", neloConf=" + neloConfig +
                ", collectorUrl='" + collectorUrl + '\'' +
                ", projectName='" + projectName + '\'' +
                ", projectVersion='" + projectVersion + '\'' +
                ", logType='" + logType + '\'' +
                ", logSource='" + logSource + '\'' +
                ", mode=" + reportMode +
                ", sendMode=" + sendMode +
                ", enableSendLogCatMain=" + enableLogcatMain +
                ", enableSendLogCatRadio=" + enableLogcatRadio +
                ", enableSendLogCatEvents=" + enableLogcatEvents +
                ", debug=" + debug +
                ", sendInitLog=" + sendInitLog +
                ", logLevel=" + logLevel +
                '}';
    }
}
