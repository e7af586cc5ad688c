/*
 * Serializable set of nullable user id, name, access token and token secret; the pinned
 * serialVersionUID replaces the one Java would compute from the class shape.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class TwitterAuthInfo(
    val userId: String?,
    val name: String?,
    val accessToken: String?,
    val tokenSecret: String?
) : Serializable {

    companion object {

        private const val serialVersionUID = 4904061220923867687L
    }
}
