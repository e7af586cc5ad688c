/*
 * Immutable pair of a purchasable coin item and an optional item to compare it against. Lombok
 * derives getters, equality and toString from the two public final fields. The nested mutable
 * classes carry each item's coin amounts, currency and price, and only Item has a first-purchase
 * flag.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import java.io.Serializable;

import lombok.Data;

/**
 * 商品ロール
 */
@Data
public final class StoreItem implements Serializable {

    /** 商品ロール */
    public final Item item;

    /** 比較用商品ロール */
    @Nullable
    public final ReferenceItem referenceItem;

    /**
     * referenceItem may be null when there is nothing to compare. Because this constructor is
     * written out, Lombok generates none.
     */
    public StoreItem(Item item, @Nullable ReferenceItem referenceItem) {
        super();
        this.item = item;
        this.referenceItem = referenceItem;
    }

    /**
     * 商品情報
     */
    @Data
    public static class Item implements Serializable {
        /** 商品ID */
        public String itemId;
        /** 金額 */
        public int coin;
        /** 無料金額 */
        public int freeCoin;
        /** 合計エール */
        public int totalCoin;
        /** 通貨 */
        public String currency;
        /** 値段 */
        public double price;
        /** 通貨記号 */
        public String currencySymbol;
        /** 初回購入フラグ */
        public boolean firstPurchase;
    }

    /**
     * 比較商品情報
     */
    @Data
    public static class ReferenceItem implements Serializable {
        /** 商品ID */
        public String itemId;
        /** 金額 */
        public int coin;
        /** 無料金額 */
        public int freeCoin;
        /** 合計エール */
        public int totalCoin;
        /** 通貨 */
        public String currency;
        /** 値段 */
        public double price;
        /** 通貨記号 */
        public String currencySymbol;
    }

    /**
     * Kept fixed so that serialized instances stay readable; changing it makes Java
     * deserialization reject data that was already written.
     */
    private static final long serialVersionUID = 9005514683865449564L;
}
