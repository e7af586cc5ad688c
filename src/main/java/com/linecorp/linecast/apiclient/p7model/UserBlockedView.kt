/*
 * Describes a blocked user as a data class implementing UserView and Serializable. It adds only
 * the nullable blockType to the interface's properties.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.BlockType
import com.linecorp.linecast.apiclient.p7model.enums.Gender
import java.io.Serializable

/**
 * Several overridden properties are var, so changing them in place also changes the results of
 * equals and hashCode.
 */
data class UserBlockedView(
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
        val blockType: BlockType?,
        override var birthday: String?,
        override var country: String?
) : UserView, Serializable {
    companion object {
        /**
         * A fixed UID lets serialized instances still deserialize while the class stays
         * compatible.
         */
        private const val serialVersionUID = 2281107015542138497L
    }
}
