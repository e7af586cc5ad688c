/*
 * Enum with two constants that tell a join activity from a leave.
 */
package com.linecorp.linecast.p7chat.model

enum class ActivityType {
    JOIN, LEAVE
}
