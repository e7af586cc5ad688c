/*
 * A serializable request that names a single item by its id.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class UserItemRequest(
        val itemId: Long) : Serializable {

    companion object {
        private const val serialVersionUID = 7013934114061592363L
    }
}
