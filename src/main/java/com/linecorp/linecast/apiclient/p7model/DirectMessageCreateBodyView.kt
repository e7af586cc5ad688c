/*
 * Holds the type of a direct message being created; only text, image and gift constants are
 * defined.
 */
package com.linecorp.linecast.apiclient.p7model

data class DirectMessageCreateBodyView(
        override val messageType: String?) : IDirectMessageCreateBodyView {

    companion object {
        const val TEXT = "TEXT"
        const val IMAGE = "IMAGE"
        const val GIFT = "PRIVATE_GIFT"
    }
}
