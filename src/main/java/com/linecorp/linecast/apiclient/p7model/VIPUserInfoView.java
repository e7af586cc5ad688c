/*
 * Immutable, serializable Lombok view of a user's VIP subscription state, covering balance,
 * prices, status, timing, purchase options and products.
 */
package com.linecorp.linecast.apiclient.p7model;

import com.linecorp.linecast.apiclient.p7model.enums.VipStatus;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Value;

@Value
public class VIPUserInfoView implements Serializable {
    private static final long serialVersionUID = 5639360906701576699L;
    BillingBalance coinBalance;

    PriceInfo originalPrice;
    PriceInfo renewalPrice;
    VipStatus status;
    ServerTime timeInfo;
    UserView userView;

    int protectedPeriod;
    boolean purchaseOn;
    /**
     * A concrete ArrayList is serializable, but serializing this view also needs every nested type
     * to be Serializable.
     */
    ArrayList<SubscriptionProductView> subscriptionProductViews;
    int flyingMessagePerPackage;
}
