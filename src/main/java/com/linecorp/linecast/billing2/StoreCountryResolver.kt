package com.linecorp.linecast.billing2

import android.text.TextUtils
import com.linecorp.linecast.config.DevSetting
import jp.quatenex.common.android.a.g
import jp.quatenex.common.android.billing.google.BillingManagerGooglePlugin

fun resolveCountryCode(productIds: ArrayList<String>): String? {
    // With the forced-country setting on, a non-empty INPUT_CURRENCY wins over STORE_COUNTRY_CODE;
    // if both are empty the store is queried.
    if (DevSetting.ENABLE_FORCED_STORE_COUNTRY.getValue()) {
        if (!TextUtils.isEmpty(DevSetting.INPUT_CURRENCY.getValue())) {
            return DevSetting.INPUT_CURRENCY.getValue()
        }
        if (!TextUtils.isEmpty(DevSetting.STORE_COUNTRY_CODE.getValue())) {
            return DevSetting.STORE_COUNTRY_CODE.getValue()
        }
    }


    val googleBillingPlugin = g.GOOGLE.a() as BillingManagerGooglePlugin
    // Returns null when the result or its list is missing, or when c() on the result is true;
    // otherwise it returns the first non-null c() among the entries.
    val skuDetailsResult = googleBillingPlugin.a(productIds) ?: return null

    if (skuDetailsResult.c()) {
        return null
    }

    val skuDetailsList = skuDetailsResult.d() ?: return null
    return skuDetailsList.firstOrNull { it.c() != null }?.c()
}
