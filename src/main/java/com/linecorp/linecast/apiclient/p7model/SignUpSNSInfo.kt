/*
 * Collects SNS sign-up data in mutable, nullable fields, so an instance can start empty and be
 * filled in later.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.SnsType

import java.io.Serializable

/**
 * String fields default to empty rather than null. snsType defaults to null.
 */
data class SignUpSNSInfo(
        var displayName: String? = "",
        var profileImageUrl: String? = "",
        var countryCode: String? = "",
        var token: String? = "",
        var snsImageUrl: String? = "",
        var snsType: SnsType? = null
) : Serializable
