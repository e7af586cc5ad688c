/*
 * Enumerates the archive states a broadcast can be in.
 */
package com.linecorp.linecast.apiclient.model;

public enum BroadcastArchiveStatus {
    NOT_ARCHIVED,
    RECORDING,
    HIDDEN,
    ARCHIVED,
    DELETED
}
