/*
 * Holds nullable inviter and invitee win counts as a serializable value object.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class PKPointResultView(val inviterWinCount: Int?, val inviteeWinCount: Int?) : Serializable {
    companion object {
        const val serialVersionUID = 3838036701092063099L
    }
}
