/*
 * Gson fills the three nullable account fields from JSON keys named GOOGLE, FACEBOOK and TWITTER,
 * and the object can be written with Java serialization.
 */
package com.linecorp.linecast.apiclient.p7model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MySnsAccountResponse(

    @field:SerializedName("GOOGLE")
    val google: Google?,
    @field:SerializedName("FACEBOOK")
    val faceBook: FaceBook?,
    @field:SerializedName("TWITTER")
    val twitter: Twitter?
) : Serializable {

    @Suppress("unused")
    companion object {
        /**
         * A fixed version id keeps stored serialized instances readable as long as the field shape
         * stays compatible; serialization reads it by reflection, hence the unused suppression.
         */
        private const val serialVersionUID = 3357413045702289839L
    }
}
