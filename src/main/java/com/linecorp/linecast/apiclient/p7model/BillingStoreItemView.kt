/*
 * Carries a billing store's banner image, coin balance, store items, excluded products and
 * banners.
 */
package com.linecorp.linecast.apiclient.p7model

data class BillingStoreItemView(
    val bannerImageUrl: String?,
    val coinBalance: BillingBalance?,
    val storeItems: List<StoreItem>?,
    val excludeProductViewList: List<ExcludeProductView>?,
    val banners: List<Banner>?)
