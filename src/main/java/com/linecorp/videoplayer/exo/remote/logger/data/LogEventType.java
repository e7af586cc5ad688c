/*
 * Five lowercase event kinds assigned to LogEventDataModel's event-type field.
 */
package com.linecorp.videoplayer.exo.remote.logger.data;

public enum LogEventType {
    init, play, buffering, pause, stop
}
