/*
 * Holds a Facebook user id, name and access token, each of which may be null.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class FacebookAuthInfo(val userId: String?, val name: String?, val accessToken: String?) : Serializable {

    companion object {
        private const val serialVersionUID = 1395315891551515343L
    }

}
