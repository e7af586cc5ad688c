/*
 * Wraps a possibly null list of user items so the whole list can be serialized.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class UserItemListView(val userItemList: List<UserItemView>?) : Serializable {
    companion object {
        private const val serialVersionUID = 7310583212602691929L
    }
}
