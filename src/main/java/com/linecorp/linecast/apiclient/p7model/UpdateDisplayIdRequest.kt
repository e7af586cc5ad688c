/*
 * Holds a single nullable display id string, with data-class equality and copy.
 */
package com.linecorp.linecast.apiclient.p7model

data class UpdateDisplayIdRequest(
    val displayId: String?
)
