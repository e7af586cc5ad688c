/*
 * Holds a user's detail with every field nullable, plus string constants for account types and
 * user statuses.
 */
package com.linecorp.linecast.apiclient.p7model

data class UserDetailView(
    val userName: String?,
    val userProfileImage: String?,
    val needAccept: Boolean?,
    val userType: String?,
    val mute: Boolean?,
    val blocked: Boolean?,
    val userStatus: String?,
    val userPenalty: UserPenaltyView?,
    val hostUserType: String?
) {

    companion object {
        /**
         * Plain string constants, so they can be compared to userType or hostUserType with ==.
         */
        const val ACCOUNT_TYPE_PERSONAL: String = "PERSONAL"
        const val ACCOUNT_TYPE_OA: String = "OA"
        const val ACCOUNT_TYPE_BOT: String = "BOT"

        const val USER_STATUS_NORMAL = "NORMAL"
        const val USER_STATUS_DELETED = "DELETED"
    }
}
