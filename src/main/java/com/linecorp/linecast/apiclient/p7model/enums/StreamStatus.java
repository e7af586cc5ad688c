/*
 * Six stream states, REGISTERED to ARCHIVED, as plain constants without behavior.
 */
package com.linecorp.linecast.apiclient.p7model.enums;

public enum StreamStatus {

    REGISTERED, ON_AIR, SUSPEND, FINISHED, ARCHIVING, ARCHIVED
}
