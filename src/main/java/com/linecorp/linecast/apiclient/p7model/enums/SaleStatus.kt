package com.linecorp.linecast.apiclient.p7model.enums

/**
 * Enum for sale status: WAIT_FOR_SALE, ON_SALE, SOLD_OUT or CLOSED.
 */
enum class SaleStatus {
    WAIT_FOR_SALE,
    ON_SALE,
    SOLD_OUT,
    CLOSED
}
