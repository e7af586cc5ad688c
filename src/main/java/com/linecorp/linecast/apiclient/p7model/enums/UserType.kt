/*
 * Enum for user types: PERSONAL, BOT or OA.
 */
package com.linecorp.linecast.apiclient.p7model.enums

enum class UserType {
    PERSONAL,
    BOT,
    OA
}
