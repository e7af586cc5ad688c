/*
 * Wraps a nullable ObsInfo list in a Serializable holder.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class UserProfileImageInfos (
    val profileImageInfos: List<ObsInfo>?
): Serializable {
    companion object {
        private val serialVersionUID : Long = -814793028888424687L
    }
}
