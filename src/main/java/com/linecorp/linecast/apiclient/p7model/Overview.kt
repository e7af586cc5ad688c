/*
 * Carries two optional strings, thumbnail and small, as a serializable value.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class Overview(
        val thumbnail: String?,
        val small: String?
) : Serializable
