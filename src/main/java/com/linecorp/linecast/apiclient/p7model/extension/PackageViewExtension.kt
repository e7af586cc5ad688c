/*
 * Decides whether a package can be worn or bought, and formats its discount and count labels. The
 * wear and buy checks read item metadata from the global config's resource revision updater, and
 * the count label reuses the first product's formatter.
 */
package com.linecorp.linecast.apiclient.p7model.extension

import android.content.Context
import com.linecorp.linecast.apiclient.p7model.PackageView
import com.linecorp.linecast.apiclient.p7model.enums.ItemType
import com.linecorp.linecast.apiclient.p7model.enums.PackageType
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.item.ItemManager
import com.linecorp.live.R
import java.util.Locale

/**
 * Only single packages qualify, and missing item metadata still counts as wearable because a null
 * type differs from FLYING_MESSAGE.
 */
fun PackageView.canWear(): Boolean {
    if (packageType != PackageType.SINGLE) {
        return false
    }

    val views = productList
    val view = views?.firstOrNull() ?: return false
    val meta = GlobalConfigManager.getInstance().revisionUpdator.resourceRevisionUpdator.getItemMeta(view.itemId)
    return meta?.itemType != ItemType.FLYING_MESSAGE
}

fun PackageView.canBuy(): Boolean {
    if (productList == null || productList.isEmpty()) {
        return false
    }

    // Each product must either be known to the item manager or be a flying message; one product
    // failing both rejects the whole package.
    for (view in productList) {
        if (!ItemManager.getInstance().containsItem(view.itemId) &&
                GlobalConfigManager.getInstance().revisionUpdator.resourceRevisionUpdator.getItemMeta(view.itemId)?.itemType !== ItemType.FLYING_MESSAGE) {
            return false
        }
    }

    return true
}

fun PackageView.getDiscountString(context: Context?): String {
    // Rounds half up: price 1000 with sale 750 gives 25.5, truncated to 25. A zero price returns
    // early, so there is no division by zero.
    return if (context == null || price == 0L) {
        ""
    } else String.format(Locale.US, context.resources.getString(R.string.liveglobal_itemshop_desc_percentoff), (0.5f + 100.0f * (price - salePrice) / price).toInt().toString())

}

fun PackageView.getDiscountStringForGa(context: Context?): String? {
    return if (context == null || price == 0L) {
        // A sale price of zero or less yields "-0%" instead of a computed percentage.
        null
    } else String.format(Locale.US, "-%d%%", if (salePrice > 0 && price > 0L) (0.5f + 100.0f * (price - salePrice) / price).toInt() else 0)

}

fun PackageView.getCountString(context: Context?): String {
    if (packageType == null || context == null) {
        return ""
    } else if (packageType != PackageType.SINGLE || productList == null || productList.isEmpty()) {
        return ""
    }

    return productList[0].getCountString(context)
}
