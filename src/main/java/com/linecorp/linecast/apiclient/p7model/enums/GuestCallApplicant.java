/*
 * Binary setting with DENY at ordinal zero and ALLOW at one.
 */
package com.linecorp.linecast.apiclient.p7model.enums;

public enum GuestCallApplicant {
    DENY,
    ALLOW
}
