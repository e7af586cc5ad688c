/*
 * Carries the stream, resource, title, style and type needed to register a decoration.
 */
package com.linecorp.linecast.apiclient.p7model

data class DecorationRegistrationRequest(
        val streamId: String?,
        val decorationResourceId: String?,
        val title: String?,
        val style: DecorationStyleView?,
        val type: String?)
