/*
 * Linked social account ids, name and token validity; only validToken has no default.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class FaceBook(
    val snsType: String? = null,
    val userId: String? = null,
    val snsUserId: String? = null,
    val snsUserName: String? = null,
    val validToken: Boolean
): Serializable
