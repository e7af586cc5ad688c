/*
 * Serializable account record with optional SNS type, ids and name; only validToken has no default
 * and must be given.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class Twitter(
        val snsType: String? = null,
        val userId: String? = null,
        val snsUserId: String? = null,
        val snsUserName: String? = null,
        val validToken: Boolean
) : Serializable
