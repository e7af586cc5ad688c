/*
 * Groups a program's id, play info, next schedule, status and chat room URL, each of which may be
 * null.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.ProgramStatus

import java.io.Serializable

data class ProgramInfoView(
    val programId: String?,
    val playInfoView: PlayInfoView?,
    val nextSchedule: ProgramScheduleView?,
    val programStatus: ProgramStatus?,
    val chatRoomUrl: String?
) : Serializable {
    companion object {
        private const val serialVersionUID = -4197168788723489862L
    }
}
