/*
 * Enum for VIP status: ACTIVE, PROTECTED, INACTIVE or REWARD_ACTIVE.
 */
package com.linecorp.linecast.apiclient.p7model.enums

enum class VipStatus {
    ACTIVE,
    PROTECTED,
    INACTIVE,
    REWARD_ACTIVE
}
