/*
 * Serializable single billing entry holding an amount, item, pay time, title and type string.
 */
package com.linecorp.linecast.apiclient.p7model

import java.io.Serializable

data class BillingHistory(
    val amount: Int,
    val itemId: String?,
    val payDt: Long,
    val title: String?,
    val trType: String?
) : Serializable {
    /**
     * trType is stored as a string and is kept separate from these index codes.
     */
    enum class Type(val index: Int) {
        PAY(1),
        CANCEL(2)
    }

    companion object {
        private const val serialVersionUID = 7375729636764230646L
    }
}
