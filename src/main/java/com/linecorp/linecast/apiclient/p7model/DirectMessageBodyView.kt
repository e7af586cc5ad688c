/*
 * Holds a direct message body's type, with constants for the known type strings.
 */
package com.linecorp.linecast.apiclient.p7model

data class DirectMessageBodyView(
        override val type: String?) : IDirectMessageBodyView {

    companion object {

        const val TEXT = "TEXT"
        const val IMAGE = "IMAGE"
        /**
         * GIFT maps to the wire value PRIVATE_GIFT.
         */
        const val GIFT = "PRIVATE_GIFT"
        const val DELETE_EXPIRED = "DELETE_EXPIRED"
        const val OA = "OA"
    }
}
