/*
 * Mutable holder for one LogBuilder's fields; Nelo2Log writes userId, logType, sessionId and
 * customMessages through a builder's params.
 */
package com.symelor.core;

import android.content.Context;

import java.util.HashMap;

final class LogParams {
    public String host = null;
    public String projectName = null;
    public String projectVersion = null;
    public String logSource = null;
    public int logLevel = -1;
    public String userId = null;
    public int serverPort = 10000;
    public String logType = null;
    public String errorCode = null;
    /**
     * Stays null until the first valid putCustomMessage creates the map.
     */
    public HashMap<String, String> customMessages = null; // 설정된 CustomMessage만.
    public Context context = null;
    public String sessionId = null;

    public LogParams() {

    }
}
