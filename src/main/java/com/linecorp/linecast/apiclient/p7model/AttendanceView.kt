/*
 * JvmName gives the Java getter the name isAlreadyAttended, and dayRewards is a nullable
 * ArrayList.
 */
package com.linecorp.linecast.apiclient.p7model

data class AttendanceView(
    @get:JvmName("isAlreadyAttended")
    val alreadyAttended: Boolean,
    val attendedDayCount: Int,
    val dayRewards: ArrayList<DayReward>?
)
