/*
 * Two access values, PUBLIC and PRIVATE; their declared order sets each ordinal().
 */
package com.linecorp.linecast.apiclient.p7model.enums;

public enum AccessPolicy {
    PUBLIC,
    PRIVATE,
}
