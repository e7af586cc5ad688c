/*
 * Pledge status enum; isFailed is true only for FAILED.
 */
package com.linecorp.linecast.apiclient.p7model.enums

enum class PledgeStatus {
    CREATED,
    COMPLETED,
    FAILED;

    val isFailed: Boolean
        get() = this == FAILED
}
