/*
 * Holds one streamer's profile, levels, counts and live-broadcast state in one serializable object
 * that can be used wherever StreamerGradeView, UserOnAirView or UserView is expected. Every field
 * except userType overrides a property of those interfaces.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.Gender
import com.linecorp.linecast.apiclient.p7model.enums.StreamerType
import com.linecorp.linecast.apiclient.p7model.enums.UserType

import java.io.Serializable

/**
 * Equality, hashCode and copy cover every constructor field, including the var ones. Changing a
 * var after storing the object in a hash set or map therefore changes its hash. The JvmName
 * getters give Java callers isVipUser() and isOnAir().
 */
data class StreamerView(
        override val id: String?,
        override var name: String?,
        override var profileImageUrl: String?,
        override var description: String?,
        override val userLevel: Int,
        override var followingCount: Int,
        override var gender: Gender?,
        override var displayId: String?,
        override val equipItem: EquipItemView?,

        override val createdTime: Long,

        @Suppress("INAPPLICABLE_JVM_NAME")
        @get:JvmName("isVipUser")
        override var vipUser: Boolean,

        override var streamerLevel: Int,
        override val streamerType: StreamerType?,
        override var followerCount: Long,
        override val fanCount: Long,
        override val rubyCount: Long,

        @Suppress("INAPPLICABLE_JVM_NAME")
        @get:JvmName("isOnAir")
        override val onAir: Boolean,
        override val onAirStreamProp: OnAirStreamPropView?,

        val userType: UserType?,

        override var birthday: String?,

        override var country: String?
): StreamerGradeView, UserOnAirView, UserView, Serializable {
    companion object {
        private val serialVersionUID = 576720073028636045L
    }

}
