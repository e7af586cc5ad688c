/*
 * Status snapshot record; numeric fields default to zero, except rtt, which starts at -1.
 */
package com.linecorp.videoplayer.exo.remote.logger.data;

public class LogStatusDataModel {
    public long tr;
    public String ts;
    public long pos;
    public long mbs;
    public long rbs;
    public ProtocolType prtc;
    public String r;
    public long rtt = -1;
}
