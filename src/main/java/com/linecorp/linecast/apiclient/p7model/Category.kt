/*
 * Serializable category with an id, a name and a default name, where every field is nullable.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class Category(val defaultName: String?,
                    val id: Long?,
                    val name: String?) : Serializable {
    companion object {
        private const val serialVersionUID = -7852741163300467668L
    }
}
