/*
 * Decides whether a billing store item is excluded in a given store country. It does this by
 * matching the item's id against the receiver's exclusion list and checking whether that entry's
 * currency list contains the country value.
 */
@file:JvmName("BillingStoreItemViewExtensionKt")

package com.linecorp.linecast.apiclient.p7model.extension

import com.linecorp.linecast.apiclient.p7model.BillingStoreItemView
import com.linecorp.linecast.config.FeatureFlags
import com.linecorp.linecast.logging.Logger

fun BillingStoreItemView.isExcludeCountry(
    storeCountry: String?,
    itemId: String?
): Boolean {
    // When this feature flag is on, nothing is ever excluded.
    if (FeatureFlags.enableNotExcludeCountry.value) {
        return false
    }
    // A null country means the item is not excluded.
    storeCountry ?: return false
    // Takes only the first exclusion entry with a matching itemId. If there is no list, no match,
    // or no currency list, the result is false.
    return excludeProductViewList?.firstOrNull { it.itemId == itemId }?.currencyList?.any { currency ->
        storeCountry == currency
    }?.also {
        if (it) {
            Logger.debug("This item is not valid in the current country. storeCountry=" + storeCountry)
        }
    } ?: false
}
