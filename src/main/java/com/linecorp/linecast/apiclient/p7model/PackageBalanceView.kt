/*
 * Holds an optional package and balance, plus a flag that Java reads through
 * isInventoryNotification().
 */
package com.linecorp.linecast.apiclient.p7model

data class PackageBalanceView(
    val packageView: PackageView?,
    val coinBalance: BillingBalance?,
    @get:JvmName("isInventoryNotification")
    val inventoryNotification: Boolean
)
