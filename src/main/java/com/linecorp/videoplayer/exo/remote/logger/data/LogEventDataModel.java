/*
 * Mutable public-field record of one player event, typed by LogEventType and ProtocolType.
 */
package com.linecorp.videoplayer.exo.remote.logger.data;

public class LogEventDataModel {
    public long tr;
    public String ts;
    public LogEventType ev;
    public long pos;
    public ProtocolType prtc;
    public String r;
}
