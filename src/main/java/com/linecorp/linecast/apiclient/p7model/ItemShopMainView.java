/*
 * Top-level shop view that holds the category list, a BillingBalance and an inventory notification
 * flag. Because every field is final, @Data yields getters, equality and toString but no setters.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.ArrayList;

import lombok.Data;

@Data
public final class ItemShopMainView {
    private final ArrayList<ItemShopCategoryView> categoryList;
    private final BillingBalance coinBalance;
    private final boolean inventoryNotification;

    public ItemShopMainView(ArrayList<ItemShopCategoryView> categoryList,
                            BillingBalance coinBalance,
                            boolean inventoryNotification) {
        this.categoryList = categoryList;
        this.coinBalance = coinBalance;
        this.inventoryNotification = inventoryNotification;
    }
}
