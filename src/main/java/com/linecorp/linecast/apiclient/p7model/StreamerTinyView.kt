/*
 * Holds a streamer's basic profile fields to satisfy both StreamerGradeView and UserView, with the
 * count properties fixed in the class body instead of being stored.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.Gender
import com.linecorp.linecast.apiclient.p7model.enums.StreamerType

/**
 * Only constructor parameters take part in the generated equals, hashCode, copy and toString, so
 * the fixed counts below never affect comparison or output.
 */
data class StreamerTinyView(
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
    @Suppress("INAPPLICABLE_JVM_NAME")
    @get:JvmName("isVipUser")
    override var vipUser: Boolean,
    override var streamerLevel: Int,
    override val streamerType: StreamerType?,
    override var birthday: String?,
    override var country: String?
) : StreamerGradeView, UserView {
    // The tiny view carries no counts; they always read as zero.
    override val fanCount: Long
        get() = 0L

    override val rubyCount: Long
        get() = 0L

    /**
     * The setter throws the assigned value away, so writes compile but reads still return 0.
     */
    override var followerCount: Long
        get() = 0L
        set(value) {}

    companion object {
        private const val serialVersionUID = -7127470955600760507L
    }
}
