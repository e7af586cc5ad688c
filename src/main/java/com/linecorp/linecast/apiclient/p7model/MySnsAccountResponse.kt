package com.linecorp.linecast.apiclient.p7model

import com.google.gson.a.c_2
import java.io.Serializable

data class MySnsAccountResponse(

    @field:c_2(a = "GOOGLE")
    val google: Google?,
    @field:c_2(a = "FACEBOOK")
    val faceBook: FaceBook?,
    @field:c_2(a = "TWITTER")
    val twitter: Twitter?
) : Serializable {

    @Suppress("unused")
    companion object {
        /**
         * Fixed serialVersionUID keeps serialized instances readable while the fields stay
         * compatible.
         */
        private const val serialVersionUID = 3357413045702289839L
    }
}
