/*
 * Describes one package: nullable details, non-null price and salePrice, a product list, and
 * nested option packages of the same type.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.PackageType
import com.linecorp.linecast.apiclient.p7model.enums.SaleStatus

/**
 * Because saleStatus is a var, equals and hashCode results change when it is reassigned.
 */
data class PackageView(
    val id: Long,
    val packageType: PackageType?,
    var saleStatus: SaleStatus?,
    val title: String?,
    val expireTime: ServerTime?,
    val remainCount: Long?,
    val price: Long,
    val salePrice: Long,
    val listImageUrl: String?,
    val detailImageUrl: String?,
    val productList: ArrayList<ProductView>?,
    val options: ArrayList<PackageView>?
)
