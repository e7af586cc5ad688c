/*
 * Carries a token-based login payload with device identifiers. It is Serializable, so it can be
 * passed through Java serialization. name and country are mutable and default to empty strings.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.SnsType
import java.io.Serializable

data class LogInByTokenRequest(
    val token: String?,
    val tokenSecret: String?,
    val snsType: SnsType?,
    val simOperator: String?,
    val udid: String?,
    val adjustAdid: String?,
    var name: String? = "",
    var country: String? = ""
) : Serializable {
    /**
     * Six-argument form for callers without a name or country; both are set to empty strings.
     */
    constructor(
        token: String?,
        tokenSecret: String?,
        snsType: SnsType?,
        simOperator: String?,
        udid: String?,
        adjustAdid: String?
    ) : this(token, tokenSecret, snsType, simOperator, udid, adjustAdid, "", "")
}
