/*
 * Carries a need-login flag, whose getter Java sees as isNeedLogin, plus an optional country and
 * terms.
 */
package com.linecorp.linecast.apiclient.p7model

data class IdentifiedCountryView(
    @get:JvmName("isNeedLogin")
    val needLogin: Boolean,
    val country: String?,
    val terms: TermsInfo?
)
