/*
 * Holds level state: level, score, experience score against its maximum, and a check-in flag, all
 * nullable.
 */
package com.linecorp.linecast.apiclient.p7model

data class LevelInfoView (
    val level: Int?,
    val score: Long?,
    val expScore: Long?,
    val maxExpScore: Long?,
    val checkInEnable: Boolean?
)
