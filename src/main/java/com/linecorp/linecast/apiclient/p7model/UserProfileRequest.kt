/*
 * Profile request fields, all nullable and defaulting to null, so a caller can name only those it
 * sets.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.Gender

data class UserProfileRequest(
    val name: String? = null,
    val gender: Gender? = null,
    val description: String? = null,
    val birthDay: String? = null,
    val country: String? = null,
    val openBirthday: Boolean? = null,
)
