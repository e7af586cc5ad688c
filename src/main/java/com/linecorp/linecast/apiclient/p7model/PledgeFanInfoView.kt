/*
 * Serializable record of one user with non-null level, amount and followed values; Java reads
 * followed through isFollowed().
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class PledgeFanInfoView(
        val userId: String?,
        val name: String?,
        val profileImageUrl: String?,
        val userLevel: Int,
        val amount: Int,
        @get:JvmName("isFollowed")
        val followed: Boolean,
        val equipItem: EquipItemView?
) : Serializable {
    companion object {
        private const val serialVersionUID: Long = 3940798563560543165L
    }
}
