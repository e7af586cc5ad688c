/*
 * Stream status enum with six states, from REGISTERED to ARCHIVED.
 */
package com.linecorp.linecast.apiclient.p7model.enums

enum class StreamStatus {
    REGISTERED,
    ON_AIR,
    SUSPEND,
    FINISHED,
    ARCHIVING,
    ARCHIVED
}
