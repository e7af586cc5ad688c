/*
 * Serializable request body carrying the number of loves to send.
 */
package com.linecorp.linecast.p7chat.model.data.request

import java.io.Serializable

class LoveRequestData(val quantity: Int) : Serializable {

    companion object {

        private const val serialVersionUID = -2313750417669469244L
    }
}
