/*
 * Bundles shop categories, a coin balance and an inventory notification flag whose Java getter is
 * isInventoryNotification.
 */
package com.linecorp.linecast.apiclient.p7model

import java.util.ArrayList

data class ItemShopMainView(val categoryList: ArrayList<ItemShopCategoryView>?,
                            val coinBalance: BillingBalance?,
                            @get:JvmName("isInventoryNotification")
                            val inventoryNotification: Boolean)
