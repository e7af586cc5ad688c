/*
 * Carries a decoration id with the new title and style to apply.
 */
package com.linecorp.linecast.apiclient.p7model

data class DecorationUpdateRequest(
        val decorationId: String?,
        val title: String?,
        val style: DecorationStyleView?)
