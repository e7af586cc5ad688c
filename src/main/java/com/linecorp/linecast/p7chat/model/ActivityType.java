/*
 * Enum with just two constants, JOIN and LEAVE, and no behavior of its own.
 */
package com.linecorp.linecast.p7chat.model;

public enum ActivityType {
    JOIN,
    LEAVE
}
