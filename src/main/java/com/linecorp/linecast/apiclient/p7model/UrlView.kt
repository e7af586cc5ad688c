/*
 * Holds one nullable URL string as its only field.
 */
package com.linecorp.linecast.apiclient.p7model

data class UrlView(
        val url: String?
)
