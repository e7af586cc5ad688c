/*
 * Holds one linked social-account record; validToken must be given, and every other field defaults
 * to null.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class Google(
        val snsType: String? = null,
        val userId: String? = null,
        val snsUserId: String? = null,
        val snsUserName: String? = null,
        val validToken: Boolean

) : Serializable
