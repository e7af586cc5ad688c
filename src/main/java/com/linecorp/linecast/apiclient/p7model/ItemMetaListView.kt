/*
 * Wraps a nullable list of item metadata views whose payload type is left open by a star
 * projection.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class ItemMetaListView(val itemMetaViewList: List<ItemMetaView<*>>?): Serializable {
    companion object {
        private const val serialVersionUID = 7310583212602691929L
    }
}
