/*
 * Wraps one nullable decoration id in a value object.
 */
package com.linecorp.linecast.apiclient.p7model

data class DecorationIdRequest(
        val decorationId: String?
)
