package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

/**
 * キャンセル申請
 */
@Data
public final class StoreItemPurchaseCancelRequest {
    /** 仮商品購入予約ID */
    private final Long reserveId;
}
