/*
 * Immutable view combining an optional banner image URL, an optional BillingBalance and a list of
 * StoreItem entries. Equality and hashing are deep: they delegate to BillingBalance and to the
 * List's own equals and hashCode, which compare elements in order.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import java.util.List;

public final class BillingStoreItemView {
    @Nullable
    private final String bannerImageUrl;
    @Nullable
    private final BillingBalance coinBalance;
    /**
     * This field has no Nullable marker, but nothing checks it, so a null list is still accepted
     * and compared as null.
     */
    private final List<StoreItem> storeItems;

    public BillingStoreItemView(@Nullable final String bannerImageUrl, @Nullable final BillingBalance coinBalance, final List<StoreItem> storeItems) {
        this.bannerImageUrl = bannerImageUrl;
        this.coinBalance = coinBalance;
        // The list reference is kept as given, so later changes the caller makes to it show
        // through getStoreItems and alter equals and hashCode.
        this.storeItems = storeItems;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof BillingStoreItemView)) return false;
        final BillingStoreItemView other = (BillingStoreItemView) o;
        final Object this$bannerImageUrl = this.getBannerImageUrl();
        final Object other$bannerImageUrl = other.getBannerImageUrl();
        if (this$bannerImageUrl == null ? other$bannerImageUrl != null : !this$bannerImageUrl.equals(other$bannerImageUrl))
            return false;
        final Object this$coinBalance = this.getCoinBalance();
        final Object other$coinBalance = other.getCoinBalance();
        // coinBalance goes through BillingBalance.equals, which compares free, paid and total and
        // also consults canEqual.
        if (this$coinBalance == null ? other$coinBalance != null : !this$coinBalance.equals(other$coinBalance))
            return false;
        final Object this$storeItems = this.getStoreItems();
        final Object other$storeItems = other.getStoreItems();
        if (this$storeItems == null ? other$storeItems != null : !this$storeItems.equals(other$storeItems))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash depends on the current contents of coinBalance and storeItems. Because
        // BillingBalance has setters, changing a shared balance also changes this view's hash.
        final int PRIME = 59;
        int result = 1;
        final Object $bannerImageUrl = this.getBannerImageUrl();
        result = result * PRIME + ($bannerImageUrl == null ? 0 : $bannerImageUrl.hashCode());
        final Object $coinBalance = this.getCoinBalance();
        result = result * PRIME + ($coinBalance == null ? 0 : $coinBalance.hashCode());
        final Object $storeItems = this.getStoreItems();
        result = result * PRIME + ($storeItems == null ? 0 : $storeItems.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "BillingStoreItemView(bannerImageUrl=" + this.getBannerImageUrl() + ", coinBalance=" + this.getCoinBalance() + ", storeItems=" + this.getStoreItems() + ")";
    }

    @Nullable
    public final String getBannerImageUrl() {
        return this.bannerImageUrl;
    }

    @Nullable
    public final BillingBalance getCoinBalance() {
        return this.coinBalance;
    }

    public final List<StoreItem> getStoreItems() {
        return this.storeItems;
    }
}
