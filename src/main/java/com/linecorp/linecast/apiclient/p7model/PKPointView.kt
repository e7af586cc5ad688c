/*
 * Carries nullable point and ruby totals for the inviter and invitee sides as a serializable
 * value.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class PKPointView(val inviterPoint: Long?, val inviterRubyCount: Long?, val inviteePoint: Long?, val inviteeRubyCount: Long?) : Serializable {
    companion object {
        private const val serialVersionUID = 5299701615907078845L
    }
}
