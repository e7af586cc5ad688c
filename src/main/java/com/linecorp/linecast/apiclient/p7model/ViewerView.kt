/*
 * Holds a viewer's profile with the same interface fields as the ranking view but with no score.
 * It is Serializable, so instances can go through Java object serialization, and a fixed
 * serialVersionUID keeps the stream format stable.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.Gender
import java.io.Serializable

/**
 * The var fields, such as name, gender and vipUser, can be changed after construction, and a
 * changed value also changes the result of equals and hashCode.
 */
data class ViewerView(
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
        @Suppress("INAPPLICABLE_JVM_NAME") @get:JvmName("isVipUser")
        override var vipUser: Boolean,
        @Suppress("INAPPLICABLE_JVM_NAME") @get:JvmName("isFollowing")
        override val following: Boolean,
        @Suppress("INAPPLICABLE_JVM_NAME") @get:JvmName("isOnAir")
        override val onAir: Boolean,
        override val onAirStreamProp: OnAirStreamPropView?,
        override var birthday: String?,
        override var country: String?
) : UserOnAirView, UserFollowingView, UserView, Serializable {
    companion object {
        /**
         * A const val in a companion object compiles to a static field on ViewerView, which is
         * where Java serialization looks for it. Changing this number makes data serialized
         * earlier fail to deserialize with InvalidClassException.
         */
        private const val serialVersionUID = -513259322956349035L
    }
}
