/*
 * Pairs a schedule id with its ServerTime, which may be null.
 */
package com.linecorp.linecast.apiclient.p7model

data class UserScheduleView(
    val scheduleId: Int,
    val timeInfo: ServerTime?
)
