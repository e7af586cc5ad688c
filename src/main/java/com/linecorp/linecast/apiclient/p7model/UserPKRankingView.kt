/*
 * Serializable PK ranking entry for a user; only the counters, level, VIP flag and created time
 * are non-null.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.Gender

data class UserPKRankingView(
        val createdTime: Long,
        val description: String?,
        val displayId: String?,
        val equipItem: EquipItemView?,
        val followingCount: Int,
        val gender: Gender?,
        val id: String?,
        val name: String?,
        val pkPoint: Long,
        val profileImageUrl: String?,
        val userLevel: Int,
        val vipUser: Boolean
) :java.io.Serializable {
    companion object {
        /**
         * A fixed serialVersionUID keeps earlier serialized instances loadable while fields stay
         * compatible.
         */
        private const val serialVersionUID: Long = 2669345006659481419L

    }

}
