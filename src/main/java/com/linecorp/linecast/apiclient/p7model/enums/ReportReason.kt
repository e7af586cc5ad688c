/*
 * Report reason enum whose constants Gson reads and writes as short codes through SerializedName.
 */
package com.linecorp.linecast.apiclient.p7model.enums

import com.google.gson.annotations.SerializedName

enum class ReportReason {
    /**
     * On the wire, each constant appears as its SerializedName code. For example, HARASSMENT
     * appears as "RR02".
     */
    @SerializedName("RR01") PORNOGRAPHY,
    @SerializedName("RR02") HARASSMENT,
    @SerializedName("RR03") SUICIDE,
    @SerializedName("RR04") VIOLENCE,
    @SerializedName("RR05") ADVERTISEMENT,
    @SerializedName("RR06") SCAM,
    @SerializedName("RR07") PRIVACY,
    @SerializedName("RR99") OTHERS,
    ;
}
