/*
 * Exposes one nullable message type string for a direct-message create body.
 */
package com.linecorp.linecast.apiclient.p7model

interface IDirectMessageCreateBodyView {
    val messageType: String?
}
