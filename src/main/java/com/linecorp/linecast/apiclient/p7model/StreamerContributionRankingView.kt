/*
 * Holds one entry of a streamer's contribution ranking: the profile fields required by UserView
 * plus a ranking score, streamer level and streamer type, and can go through Java serialization.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.Gender
import com.linecorp.linecast.apiclient.p7model.enums.StreamerType
import java.io.Serializable

/**
 * As a data class, equality and hashing cover every constructor property, rankingScore included;
 * the vipUser getter is exposed to Java as isVipUser, with the compiler's objection to renaming an
 * overriding accessor suppressed.
 */
data class StreamerContributionRankingView(
    override val createdTime: Long,
    override var description: String?,
    override var displayId: String?,
    override val equipItem: EquipItemView?,
    override val followingCount: Int,
    override var gender: Gender?,
    override val id: String?,
    override var name: String?,
    override var profileImageUrl: String?,
    override val userLevel: Int,
    val rankingScore: Long,
    val streamerLevel: Int,
    val streamerType: StreamerType?,
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("isVipUser")
    override var vipUser: Boolean,
    override var birthday: String?,
    override var country: String?
) : UserView, Serializable
