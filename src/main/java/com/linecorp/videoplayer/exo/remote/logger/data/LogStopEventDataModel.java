/*
 * Stop event record that extends LogEventDataModel with error codes and messages.
 */
package com.linecorp.videoplayer.exo.remote.logger.data;

public class LogStopEventDataModel extends LogEventDataModel {
    public long err;
    public String err_msg;
    public long sys_err;
    public String sys_msg;
}
