/*
 * Carries a streamer's profile, level, audience counts, on-air state and the viewer's following
 * flag, and serves them through four view interfaces so code typed against any one of them can use
 * it.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.Gender
import com.linecorp.linecast.apiclient.p7model.enums.StreamerType
import com.linecorp.linecast.apiclient.p7model.enums.UserType

/**
 * Equality and hashCode cover every constructor value, including mutable ones such as following,
 * so changing one alters the hash of an instance already held in a hash-based collection.
 */
data class StreamerFollowingView constructor(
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
    override var vipUser: Boolean,
    override var streamerLevel: Int,
    override val streamerType: StreamerType?,
    override var followerCount: Long,
    override val onAir: Boolean,
    override val fanCount: Long,
    override val rubyCount: Long,
    override val onAirStreamProp: OnAirStreamPropView?,
    override var following: Boolean,
    override var birthday: String?,
    override var country: String?,
    var userType: UserType?
) : StreamerGradeView, UserFollowingView, UserOnAirView, UserView {

    companion object {
        private const val serialVersionUID = 576720073028636045L
    }
}
