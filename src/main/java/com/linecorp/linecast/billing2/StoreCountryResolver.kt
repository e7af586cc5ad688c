@file:JvmName("StoreCountryResolver")

package com.linecorp.linecast.billing2

import android.text.TextUtils
import com.linecorp.linecast.config.FeatureFlags
import jp.quatenex.common.android.billing.GoogleBillingPlugin
import jp.quatenex.common.android.billing2.Store

fun resolveCountryCode(productIds: ArrayList<String>): String? {
    // With the forced-country setting on, a non-empty INPUT_CURRENCY wins over STORE_COUNTRY_CODE;
    // if both are empty the store is queried.
    if (FeatureFlags.enableForcedStoreCountry.getValue()) {
        if (!TextUtils.isEmpty(FeatureFlags.inputCurrency.getValue())) {
            return FeatureFlags.inputCurrency.getValue()
        }
        if (!TextUtils.isEmpty(FeatureFlags.storeCountryCode.getValue())) {
            return FeatureFlags.storeCountryCode.getValue()
        }
    }


    val googleBillingPlugin = Store.GOOGLE.getPlugin() as GoogleBillingPlugin
    // Returns null when the result or its list is missing, or when the query failed;
    // otherwise it returns the first non-null currency among the entries.
    val skuDetailsResult = googleBillingPlugin.getSkuDetails(productIds) ?: return null

    if (skuDetailsResult.isFailure()) {
        return null
    }

    val skuDetailsList = skuDetailsResult.skuDetails ?: return null
    return skuDetailsList.firstOrNull { it.currency != null }?.currency
}
