/*
 * Groups the regular gift items, gift list entries and premium gifts with one FlyingMessageView;
 * the fields are final, Lombok @Data adds getters and value equality, and the lists are assigned
 * as passed in.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.List;

import lombok.Data;

@Data
public final class GiftListView {
    private final List<GiftView> giftItems;
    private final List<GiftView> giftList;
    private final List<PremiumGiftView> premiumGifts;
    private final FlyingMessageView flyingMessage;

    public GiftListView(List<GiftView> giftItems, List<GiftView> giftList, List<PremiumGiftView> premiumGifts,
                        FlyingMessageView flyingMessage) {
        this.giftItems = giftItems;
        this.giftList = giftList;
        this.premiumGifts = premiumGifts;
        this.flyingMessage = flyingMessage;
    }
}
