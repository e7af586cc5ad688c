/*
 * Report reasons that Gson exchanges as short codes rather than constant names.
 */
package com.linecorp.linecast.apiclient.p7model.enums;

import com.google.gson.annotations.SerializedName;

public enum ReportReason {
    /**
     * Gson reads and writes RR01 here, so renaming the constant keeps the wire value.
     */
    @SerializedName("RR01")
    PORNOGRAPHY,
    @SerializedName("RR02")
    HARASSMENT,
    @SerializedName("RR03")
    SUICIDE,
    @SerializedName("RR04")
    VIOLENCE,
    @SerializedName("RR05")
    ADVERTISEMENT,
    @SerializedName("RR06")
    SCAM,
    @SerializedName("RR07")
    PRIVACY,
    @SerializedName("RR99")
    OTHERS,
}
