/*
 * Mutable holder of report settings for one logger: Android context, project and app identity,
 * report server, user, session and install IDs, timeout, log type and source, a custom key/value
 * map and the send mode. Every field is public and unchecked, so callers fill it directly, and
 * toString prints every field except the context, one per line.
 */
package com.cyvevik.crash;

import android.content.Context;

import java.util.HashMap;

final class NeloHandle {
    public Context context;

    public String projectName;
    public String projectVersion;
    public String appDisplayName;

    public String reportServer;

    public String userId;
    public String sessionId;
    public String neloInstallId;

    public int timeOut;

    public String logType;
    public String logSource;

    /**
     * Extra key/value pairs; toString shows them in HashMap's own {key=value} form, or "null" when
     * unset.
     */
    public HashMap<String, String> customMessage;

    public SendMode sendMode;

    @Override
    public final String toString() {
        return "NeloHandle{" +
            "projectName='" + projectName + '\'' +
            "\n, projectVersion='" + projectVersion + '\'' +
            "\n, appDisplayName='" + appDisplayName + '\'' +
            "\n, reportServer='" + reportServer + '\'' +
            "\n, userId='" + userId + '\'' +
            "\n, sessiodID='" + sessionId + '\'' +
            "\n, neloInstallId='" + neloInstallId + '\'' +
            "\n, timeOut=" + timeOut +
            "\n, logType='" + logType + '\'' +
            "\n, logSource='" + logSource + '\'' +
            "\n, customMessage=" + customMessage +
            "\n, neloSendMode=" + sendMode +
            "\n}";
    }
}
