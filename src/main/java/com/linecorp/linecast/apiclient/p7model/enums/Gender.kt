/*
 * Gender enum with NONE, MALE and FEMALE as its values.
 */
package com.linecorp.linecast.apiclient.p7model.enums

enum class Gender {
    NONE, MALE, FEMALE
}
