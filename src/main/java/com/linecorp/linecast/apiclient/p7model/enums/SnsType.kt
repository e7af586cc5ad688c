/*
 * Enum of five SNS kinds, FACEBOOK through INSTAGRAM.
 */
package com.linecorp.linecast.apiclient.p7model.enums

enum class SnsType {
    FACEBOOK,
    GOOGLE,
    TWITTER,
    YOUTUBE,
    INSTAGRAM
}
