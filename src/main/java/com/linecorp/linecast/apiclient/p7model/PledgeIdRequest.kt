/*
 * Wraps one non-null pledgeId in a type with value-based equality.
 */
package com.linecorp.linecast.apiclient.p7model

data class PledgeIdRequest(
        val pledgeId: Long
)
