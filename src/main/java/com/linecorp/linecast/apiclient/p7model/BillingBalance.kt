/*
 * Serializable balance split into free and paid parts; total is stored rather than computed, and
 * it is mutable.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class BillingBalance(
    val free: Int,
    val paid: Int,
    var total: Int
) : Serializable {
    companion object {
        private const val serialVersionUID = 5639360906701576699L
    }
}
