/*
 * Serializable login result that bundles sign-up and reset flags, country, token, user view,
 * linked SNS accounts and profile images.
 */
package com.linecorp.linecast.apiclient.p7model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserLoginInfo(
        @get:JvmName("isSignUp") val signUp: Boolean,
        val country: String?,
        val authTokenInfo: AuthTokenInfo?,
        val user: UserTinyView?,
        val snsAccounts: SnsAccount? = null,
        @get:JvmName("isResetContents") val resetContents: Boolean,
        val profileImageInfoList: UserProfileImageInfos?

) :Serializable {
    /**
     * Gson fills these from the upper-case JSON keys GOOGLE, FACEBOOK and TWITTER.
     */
    class SnsAccount(
            @field:SerializedName("GOOGLE") val google: Google?,
            @field:SerializedName("FACEBOOK") var faceBook: FaceBook?,
            @field:SerializedName("TWITTER") var twitter: Twitter?
    ): java.io.Serializable


    companion object {
        /**
         * Fixed serialVersionUID keeps serialized copies readable after compatible changes.
         */
        private const val serialVersionUID: Long = -832717342700566228L

    }
}
