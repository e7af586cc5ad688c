/*
 * A price with its period, serializable under a fixed serialVersionUID.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class PriceInfo(
    val price: Long,
    val period: Long,
): Serializable{
    companion object {
        private const val serialVersionUID = 5639360906701576699L
    }
}
