package com.linecorp.linecast.apiclient.p7model

import com.google.gson.a.c_2 as SerializedName
import java.io.Serializable

/**
 * Serializable, so its fields must stay serializable too; the nested SnsAccount implements
 * Serializable for that reason.
 */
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
     * JSON keys are upper-case platform names, mapped to fields through SerializedName.
     */
    class SnsAccount(
            @SerializedName(a = "GOOGLE") val google: Google?,
            @SerializedName(a = "FACEBOOK") var faceBook: FaceBook?,
            @SerializedName(a = "TWITTER") var twitter: Twitter?
    ): java.io.Serializable


    companion object {
        /**
         * Fixed so stored serialized instances still deserialize after the class changes; keep it
         * unless old data should be rejected.
         */
        private const val serialVersionUID: Long = -832717342700566228L

    }
}
