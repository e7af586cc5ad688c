/*
 * Defines the user profile contract. Properties declared var need setters in implementations, so
 * those fields can be edited in place; id, level, counts, equipItem and createdTime are read-only.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.Gender

import java.io.Serializable

interface UserView : Serializable {

    val id: String?

    var name: String?

    var profileImageUrl: String?

    var description: String?

    val userLevel: Int

    val followingCount: Int

    var gender: Gender?

    var displayId: String?

    val equipItem: EquipItemView?

    val createdTime: Long

    var vipUser: Boolean

    var birthday: String?

    var country: String?
}
