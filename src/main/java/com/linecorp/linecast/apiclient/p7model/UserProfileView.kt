/*
 * Pairs a user with SNS profiles and birthday data; Java reads the flag as
 * isDisplayIdModifiable().
 */
package com.linecorp.linecast.apiclient.p7model

data class UserProfileView(
    val user: UserTinyView?,
    @get:JvmName("isDisplayIdModifiable")
    val displayIdModifiable: Boolean,
    val snsUserProfileList: List<SnsUserProfileView>?,
    var birthday: String?,
    var openBirthday: Boolean
)
