/*
 * Bundles nullable duration, price and box-opening interval settings, and the interval list itself
 * may be null.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class PKRandomBoxProp(
        val initialDuration: Int?, val openBoxIntervalList: List<Int>?, val price: Int?, val purchasableDuration: Int?
) : Serializable {
    companion object {
        private const val serialVersionUID = 3838036701092063098L
    }
}
