/*
 * Carries a nullable reason and stream id; the companion supplies two reason strings.
 */
package com.linecorp.linecast.apiclient.p7model

import kotlin.jvm.JvmField

data class InvitationRejectRequest(
    val reason: String?,
    val streamId: String?
) {
    companion object {
        /**
         * JvmField exposes these as static fields to Java, and being var they can be reassigned.
         */
        @JvmField
        var ReasonNone: String? = "NONE"
        @JvmField
        var ReasonUnSupportedDevice: String? = "UNSUPPORTED_DEVICE"
    }
}
