/*
 * Enumerates the live states of a broadcast: live, suspended or finished.
 */
package com.linecorp.linecast.apiclient.model;

public enum BroadcastLiveStatus {
    LIVE,
    SUSPEND,
    FINISHED
}
