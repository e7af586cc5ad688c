/*
 * Serializable log record: package-visible fields for host, project, log type and source, body and
 * send time, a map of custom string fields, and a target naming the configuration it belongs to,
 * "NELO_Default" unless changed. putCustomMessage drops a pair when key or value is empty, while
 * putCustomMessageOrDash keeps an empty value as "-"; toString prints the fixed fields and the
 * custom map one per line.
 */
package com.cyvevik.crash;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The data for NELO Log.
 */
public final class NeloEvent implements Serializable {

    String host = null;
    String projectName = null;
    String projectVersion = null;
    String logType = null;
    String logSource = null;
    String body = null;
    long sendTime = -1;
    private HashMap<String, String> customFields = null;
    private byte[] attachment = null;

    /** CONFIGURATION TARGET */
    String target = "NELO_Default";

    public NeloEvent() {
        customFields = new HashMap<String, String>();
    }

    /**
     * Log extra information for NELO Log
     *
     * @param key {@code name} of extra information
     * @param value detail of extra information
     */
    public final void putCustomMessage(final String key, final String value) {
        // The map is recreated if null, so putting never fails on a missing map.
        if (customFields == null) {
            customFields = new HashMap<String, String>();
        }

        // TextUtils.isEmpty is true for null and "", so putCustomMessage("UserId", "") stores
        // nothing while putCustomMessageOrDash("UserId", "") stores "-".
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            new StringBuilder("[putCustomMessage] ")
                    .append("key or value have no vale : key > ")
                    .append(key)
                    .append(" / value : ")
                    .append(value)
                    .toString();
        } else {
            // A repeated key replaces the earlier value.
            customFields.put(key, value);
        }
    }

    public final void putCustomMessageOrDash(final String key, final String value) {
        if (customFields == null) {
            customFields = new HashMap<String, String>();
        }

        if (TextUtils.isEmpty(key)) {
            new StringBuilder("[putCustomMessage] ")
                    .append("key or value have no vale : key > ")
                    .append(key)
                    .append(" / value : ")
                    .append(value)
                    .toString();
        } else if (TextUtils.isEmpty(value)) {
            customFields.put(key, "-");
        } else {
            customFields.put(key, value);
        }
    }

    private String buildFieldsString() {
        StringBuffer sb = new StringBuffer();

        sb.append("\n");

        // HashMap iteration order is unspecified, so custom fields may print in any order; each
        // entry becomes a tab, "[ Key : k / Value : v ]" and a newline, between a leading and a
        // trailing line break.
        for (String key : customFields.keySet()) {
            sb.append("\t");
            sb.append("[ Key : " + key + " / Value : " + customFields.get(key));
            sb.append(" ]\n");
        }

        sb.append("\n");

        return sb.toString();
    }

    @Override
    public final String toString() {
        // target and attachment are not included in the text.
        return "NeloEvent{" +
                "\n\t" + "host='" + host + '\'' +
                ",\n\t" + "projectName='" + projectName + '\'' +
                ",\n\t" + "projectVersion='" + projectVersion + '\'' +
                ",\n\t" + "logType='" + logType + '\'' +
                ",\n\t" + "logSource='" + logSource + '\'' +
                ",\n\t" + "body='" + body + '\'' +
                ",\n\t" + "sendTime=" + sendTime +
                ",\n\t" + "fields=" + buildFieldsString() +
                '}';
    }
}
