/*
 * Describes one item by its ids, default-equip flag, update time, name, type and a payload of any
 * type.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.ItemType

import java.io.Serializable

/**
 * Java sees the defaultEquip getter as isDefaultEquip, and Java serialization fails unless data
 * holds a serializable value.
 */
data class ItemMetaView<T>(
    val itemId: Long,
    val defaultItemId: Long,
    @get:JvmName("isDefaultEquip")
    val defaultEquip: Boolean,
    val updatedTime: Long,
    val name: String?,
    val itemType: ItemType?,
    val data: T?
): Serializable {
    companion object {
        private const val serialVersionUID = 87588334404620871L
    }
}
