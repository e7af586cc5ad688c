/*
 * Streaming protocol kinds recorded in the event and status log records.
 */
package com.linecorp.videoplayer.exo.remote.logger.data;

public enum ProtocolType {
    PD, RTMP, RTMPS, HLS
}
