/*
 * Resolves logging settings through three tiers: a value set on this object, then the same getter
 * on the wrapped Nelo2Config, then a constant written into each getter. Each getter applies that
 * order on its own, so one setting can come from the wrapped config while another falls back to
 * its constant. String, enum and Boolean settings count as set when non-null, and int settings
 * only when greater than zero. Nelo2Log builds one instance lazily, wrapping the Nelo2Config
 * annotation found on the Application class when there is one.
 */
package com.symelor.core;

import com.symelor.config.Nelo2Config;

import java.lang.annotation.Annotation;

/**
 * Nelo2Config is an annotation type, so implementing it means supplying every annotation element
 * as a getter plus annotationType.
 */
public final class DefaultNelo2Config implements Nelo2Config {
    /**
     * Android resource ids; 0 means unset, and so does any non-positive value, because the getters
     * accept only values above zero.
     */
    int resDialogIcon = 0;
    int resDialogTitle = 0;
    int resDialogText = 0;
    /**
     * Null in any of these fields means unset, and the getter defers to defaults.
     */
    private String collectorUrl = null;
    /**
     * -1 marks an unset port; getServerPort treats 0 and negatives the same way.
     */
    private int serverPort = -1;
    private String projectName = null;
    private String projectVersion = null;
    private String logType = null;
    private String logSource = null;
    private LogMode mode = null;
    private SendMode sendMode = null;
    /**
     * Boxed Boolean so that null (unset) can be told apart from an explicit false.
     */
    private Boolean enableSendLogCatMain;
    private Boolean enableSendLogCatRadio;
    private Boolean enableSendLogCatEvents;
    private Boolean debug;
    private Boolean sendInitLog;
    /**
     * May be null, in which case every getter goes straight to its constant.
     */
    private Nelo2Config defaults;
    public DefaultNelo2Config(Nelo2Config defaults) {
        this.defaults = defaults;
    }
    @Override
    public final String getCollectorUrl() {
        // Example: collectorUrl null and defaults null gives "collector.example"; with a non-null
        // defaults the constant is never reached, even if defaults itself returns null.
        if(this.collectorUrl != null) {
            return this.collectorUrl;
        }
        if(this.defaults != null) {
            return this.defaults.getCollectorUrl();

        }
        return "collector.example";
    }

    @Override
    public final int getServerPort() {
        // Example: serverPort left at -1 with no defaults yields 10006; a set value of 8080 is
        // returned as is.
        if(this.serverPort > 0) {
            return this.serverPort;
        }
        if(this.defaults != null) {
            return this.defaults.getServerPort();

        }
        return 10006;
    }

    @Override
    public final String getProjectName() {
        if(this.projectName != null) {
            return this.projectName;
        }
        if(this.defaults != null) {
            return this.defaults.getProjectName();

        }
        return "symelor-android-test";
    }

    @Override
    public final String getProjectVersion() {
        if(this.projectVersion != null) {
            return this.projectVersion;
        }
        if(this.defaults != null) {
            return this.defaults.getProjectVersion();

        }
        return "1.0.0";
    }

    @Override
    public final String getLogType() {
        if(this.logType != null) {
            return this.logType;
        }
        if(this.defaults != null) {
            return this.defaults.getLogType();

        }
        return "symelor-log";
    }

    @Override
    public final String getLogSource() {
        if(this.logSource != null) {
            return this.logSource;
        }
        if(this.defaults != null) {
            return this.defaults.getLogSource();

        }
        return "symelor-android";
    }

    @Override
    public final LogMode getMode() {
        if(this.mode != null) {
            return this.mode;
        }
        if(this.defaults != null) {
            return this.defaults.getMode();
        }
        // LogMode.SLIENT is the fallback when neither this object nor defaults gives a mode.
        return LogMode.SLIENT;
    }

    @Override
    public final SendMode getSendMode() {
        if(this.sendMode != null) {
            return this.sendMode;
        }
        if(this.defaults != null) {
            return this.defaults.getSendMode();
        }
        return SendMode.ALL;
    }
    @Override
    public final int getResDialogIcon() {
        // The last fallback is the platform's built-in alert icon, so a dialog always has some
        // icon id.
        if(this.resDialogIcon > 0) {
            return this.resDialogIcon;
        }
        if(this.defaults != null) {
            return this.defaults.getResDialogIcon();
        }
        return android.R.drawable.ic_dialog_alert;
    }

    @Override
    public final int getResDialogText() {
        if(this.resDialogText > 0) {
            return this.resDialogText;
        }
        if(this.defaults != null) {
            return this.defaults.getResDialogText();
        }
        // With nothing set, 0 is returned, which is not a valid resource id.
        return 0;
    }

    @Override
    public final int getResDialogTitle() {
        if(this.resDialogTitle > 0) {
            return this.resDialogTitle;
        }
        if(this.defaults != null) {
            return this.defaults.getResDialogTitle();
        }
        return 0;
    }

    @Override
    public final boolean isEnableSendLogCatMain() {
        if(this.enableSendLogCatMain != null) {
            // The Boolean is unboxed here; it is non-null, so unboxing cannot throw.
            return this.enableSendLogCatMain;
        }
        if(this.defaults != null) {
            return this.defaults.isEnableSendLogCatMain();
        }
        return false;
    }

    @Override
    public final boolean isEnableSendLogCatRadio() {
        if(this.enableSendLogCatRadio != null) {
            return this.enableSendLogCatRadio;
        }
        if(this.defaults != null) {
            return this.defaults.isEnableSendLogCatRadio();
        }
        return false;
    }

    @Override
    public final boolean isEnableSendLogCatEvents() {
        if(this.enableSendLogCatEvents != null) {
            return this.enableSendLogCatEvents;
        }
        if(this.defaults != null) {
            return this.defaults.isEnableSendLogCatEvents();
        }
        return false;
    }

    @Override
    public final boolean isDebug() {
        if(this.debug != null) {
            return this.debug;
        }
        if(this.defaults != null) {
            return this.defaults.isDebug();
        }
        return false;
    }

    @Override
    public final boolean isSendInitLog() {
        if(this.sendInitLog != null) {
            return this.sendInitLog;
        }
        if(this.defaults != null) {
            return this.defaults.isSendInitLog();
        }
        // Unlike the other flags, sending the init log falls back to true.
        return true;
    }

    @Override
    public final String toString() {
        // Built from the getters, not the raw fields, so it shows the resolved value of each
        // setting after the three-tier fallback.
        return "Nelo2Configuration{\n" +
                "collectorUrl='" + getCollectorUrl() + '\'' +
                ", serverPort=" + getServerPort() +
                ", projectName='" + getProjectName() + '\'' +
                ", projectVersion='" + getProjectVersion() + '\'' +
                ", logType='" + getLogType() + '\'' +
                ", logSource='" + getLogSource() + '\'' +
                ", mode=" + getMode() +
                ", sendMode=" + getSendMode() +
                ", resDialogIcon=" + getResDialogIcon() +
                ", resDialogText=" + getResDialogText() +
                ", resDialogTitle=" + getResDialogTitle() +
                ", enableSendLogCatMain=" + isEnableSendLogCatMain() +
                ", enableSendLogCatEvents=" + isEnableSendLogCatEvents() +
                ", enableSendLogCatRadio=" + isEnableSendLogCatRadio() +
                ", debug=" + isDebug() +
                ", sendInitLog=" + isSendInitLog() +
                "\n}";
    }

    @Override
    public final Class<? extends Annotation> annotationType() {
        return null;
    }
}
