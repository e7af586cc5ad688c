/*
 * Equipped frame, entrance and chat message item ids, each nullable, Serializable with fixed
 * version id.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class EquipItemView(
        val frameItemId: Long?,
        val entranceItemId: Long?,
        val chatMessageItemId: Long?
): Serializable{
    companion object {
        private const val serialVersionUID: Long = -5678538037651157324L
    }
}
