/*
 * Enum for PK reward types: WINNER or INDIVIDUAL.
 */
package com.linecorp.linecast.apiclient.p7model.enums

enum class PKRewardType {
    WINNER,
    INDIVIDUAL
}
