/*
 * Describes one guest-stream slot: its status, viewer and server time, and whether it is an
 * invitation or an application.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class GuestStreamInvitationView(
        val slotId: Int,
        val status: Status?,

        val viewer: StreamerView?,
        val timeInfo: ServerTime?,
        /**
         * 이 뷰가 초대용인지 신청용인지 구분한다.
         */
        @get:JvmName("isApplicant")
        val applicant: Boolean
) : Serializable {
    enum class Status {

        INVITE,
        ACCEPT,
        CANCEL,
        REJECT,
        FINISHED
    }

    companion object {
        private const val serialVersionUID = -7864268480859737445L
    }

}
