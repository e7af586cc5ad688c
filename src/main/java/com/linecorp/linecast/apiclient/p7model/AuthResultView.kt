/*
 * Serializable result of an authentication step, including whether sign-up is still needed.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable
import java.util.HashMap

data class AuthResultView(
    val needSignUp: Boolean,
    val preAuthToken: String?,
    val registerAvailableAge: Int,
    val profileUpdateRewardCoin: Int,
    val snsProfileImgUrl: String?,
    val registerAvailableAgeMap: HashMap<String, Int>?,
    val userPrivacyPolicyOn: Boolean?,
    val name: String?
) : Serializable {
    companion object {
        /**
         * Fixed so that previously serialized instances stay readable after compatible class
         * changes.
         */
        private const val serialVersionUID = -1892106520735857982L
    }
}
