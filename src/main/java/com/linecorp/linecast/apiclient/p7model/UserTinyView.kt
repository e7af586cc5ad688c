/*
 * Implements UserView as a serializable data class whose properties after the first three all have
 * defaults. Two factories build instances: one copies every property of any UserView, the other
 * maps a chat User, deriving the image URL from a download base path and filling the rest with
 * fixed placeholders.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.Gender
import com.linecorp.linecast.p7chat.model.data.User

import java.io.Serializable

data class UserTinyView @JvmOverloads constructor(
        override val id: String?,
        override var name: String?,
        override var profileImageUrl: String?,
        override var description: String? = "",
        override val userLevel: Int = 0,
        override val followingCount: Int = 0,
        override var gender: Gender? = Gender.NONE,
        override var displayId: String? = null,
        override val equipItem: EquipItemView? = EquipItemView(null, null, null),
        override val createdTime: Long = 0,
        // Getter is exposed as isVipUser(); getVipUser() is bridged for UserView
        @Suppress("INAPPLICABLE_JVM_NAME")
        @get:JvmName("isVipUser")
        override var vipUser: Boolean = false,
        override var birthday: String? = "",
        override var country: String? = ""
): UserView, Serializable {
    companion object {
        /**
         * This is the serialization version ID, so changing it breaks reading instances saved
         * earlier.
         */
        private val serialVersionUID = 106078712131470409L

        /**
         * Arguments are positional and must follow the constructor order. Passing a UserTinyView
         * gives back an equal but separate copy.
         */
        fun create(userView: UserView): UserTinyView {
            return UserTinyView(
                    userView.id,
                    userView.name,
                    userView.profileImageUrl,
                    userView.description,
                    userView.userLevel,
                    userView.followingCount,
                    userView.gender,
                    userView.displayId,
                    userView.equipItem,
                    userView.createdTime,
                    userView.vipUser,
                    userView.birthday,
                    userView.country)
        }

        @JvmStatic
        fun create(user: User, downloadBasePath: String): UserTinyView {
            return UserTinyView(
                    user.hashedId,
                    user.displayName,
                    user.getProfileImageUrl(downloadBasePath),
                    "",
                    user.level,
                    0,
                    Gender.NONE,
                    "",
                    EquipItemView(null, null, null),
                    0,
                    user.isVipUser,
                    "",
                    "")
        }
    }
}
