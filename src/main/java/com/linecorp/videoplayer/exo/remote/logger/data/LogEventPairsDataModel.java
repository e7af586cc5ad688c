/*
 * Holds two LogEventDataModel records as a prev/cur pair; the constructor stores both references
 * as given, nulls included.
 */
package com.linecorp.videoplayer.exo.remote.logger.data;

public class LogEventPairsDataModel {
    public LogEventDataModel prev;
    public LogEventDataModel cur;

    public LogEventPairsDataModel(LogEventDataModel prev, LogEventDataModel cur) {
        this.prev = prev;
        this.cur = cur;
    }
}
