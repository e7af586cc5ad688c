/*
 * Exposes one nullable type string for a direct message body.
 */
package com.linecorp.linecast.apiclient.p7model

interface IDirectMessageBodyView {
    val type: String?
}
