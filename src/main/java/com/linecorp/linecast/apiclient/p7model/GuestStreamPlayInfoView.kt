/*
 * Bundles pending invitations, current sub-stream players and the recorder for a guest stream;
 * each part may be null.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class GuestStreamPlayInfoView(
        val invitingList: ArrayList<GuestStreamInvitingUserView>?,
        val playerList: ArrayList<SubStreamPlayerView>?,
        val recorder: SubStreamRecorderView?
) : Serializable {
    companion object {

        private const val serialVersionUID = 1239982344700835356L
    }
}
