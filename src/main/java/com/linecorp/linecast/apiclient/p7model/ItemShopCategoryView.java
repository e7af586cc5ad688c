/*
 * @Data view of one shop category holding its name, a list of PackageView entries and an id.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.ArrayList;

import lombok.Data;

@Data
public final class ItemShopCategoryView {
    private final String categoryName;
    private final ArrayList<PackageView> packageList;
    /**
     * A boxed Long, so unlike a primitive it can hold null.
     */
    private final Long categoryId;

    public ItemShopCategoryView(String categoryName, ArrayList<PackageView> packageList, Long categoryId) {
        this.categoryName = categoryName;
        this.packageList = packageList;
        this.categoryId = categoryId;
    }
}
