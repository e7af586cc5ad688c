/*
 * Groups a category's nullable name and id with its mutable list of package views.
 */
package com.linecorp.linecast.apiclient.p7model

import java.util.ArrayList

data class ItemShopCategoryView(val categoryName: String?,
                                val packageList: ArrayList<PackageView>?,
                                val categoryId: Long?)
