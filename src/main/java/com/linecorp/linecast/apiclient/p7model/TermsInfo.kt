/*
 * Holds the links to the support form, terms, privacy policy and other legal pages.
 */
package com.linecorp.linecast.apiclient.p7model

data class TermsInfo(
        val csFormUrl: String?,
        val termsUrl: String?,
        val privacyPolicyUrl: String?,
        val legalNoticeUrl: String?,
        val riskSensitizationUrl: String?,
        val imprintUrl: String?
)
