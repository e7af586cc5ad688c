/*
 * A ranking entry that implements UserView and adds rankingScore, with a fixed serialVersionUID
 * for Java serialization. Every property except rankingScore overrides a UserView member.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.Gender
import java.io.Serializable

/**
 * As a data class, equals and hashCode include rankingScore, so the same user with different
 * scores compares unequal.
 */
data class UserRankingView(
    override val id: String?,
    override var name: String?,
    override var profileImageUrl: String?,
    override var description: String?,
    override val userLevel: Int,
    override val followingCount: Int,
    override var gender: Gender?,
    override var displayId: String?,
    override val equipItem: EquipItemView?,
    override val createdTime: Long,
    // Exposed to Java as isVipUser(); getVipUser() remains as the interface bridge
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("isVipUser")
    override var vipUser: Boolean,

    val rankingScore: Long,
    override var birthday: String?,
    override var country: String?
) : UserView, Serializable {
    companion object {
        private val serialVersionUID: Long = 6947575491439219166L
    }
}
