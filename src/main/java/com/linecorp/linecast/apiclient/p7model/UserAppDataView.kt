/*
 * Immutable per-user app data. Every reference field is nullable, and Java sees the VIP getter as
 * isVipUser.
 */
package com.linecorp.linecast.apiclient.p7model

data class UserAppDataView(
    val country: String?,
    val userId: String?,
    val streamerLevel: Int,
    val userLevel: Int,
    val schedules: List<UserScheduleView>?,
    val equipItem: EquipItemView?,
    @get:JvmName("isVipUser")
    val vipUser: Boolean,
    val gemBenefit: UserGemMembershipBenefitView?,
    val serverTime: ServerTime?,
)
