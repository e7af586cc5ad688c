package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoViewList;
import com.linecorp.linecast.apiclient.p7model.GiftListView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SendFlyingMessageRequest;
import com.linecorp.linecast.apiclient.p7model.SendGiftRequest;
import com.linecorp.linecast.apiclient.p7model.SendHeartRequest;
import com.linecorp.linecast.apiclient.p7model.SendPremiumGiftRequest;

import f.c.a_2;
import f.c.f_2;
import f.c.o;
import f.c.t;

import java.util.ArrayList;

import rx.Single;

public interface P7ReactionApi {
    @f_2(a = "/reaction/getDecorationList")
    Single<ResultContainer<DecorationResourceInfoViewList>> getDecorationList();

    @f_2(a = "/reaction/getGiftItemMetaList")
    Single<ResultContainer<GiftListView>> getGiftItemMetaList(@t(a = "itemIds") ArrayList<String> itemIds);

    @f_2(a = "/reaction/getPaidItemList")
    Single<ResultContainer<GiftListView>> getPaidItemList();

    @f_2(a = "/reaction/getPremiumGiftMetaList")
    Single<ResultContainer<GiftListView>> getPremiumGiftMetaList(@t(a = "itemIds") ArrayList<String> itemIds);

    @o(a = "/reaction/sendFlyingMessage")
    Single<ResultContainer> sendFlyingMessage(@a_2 SendFlyingMessageRequest params);

    @o(a = "/reaction/sendGift")
    Single<ResultContainer> sendGift(@a_2 SendGiftRequest params);

    @o(a = "/reaction/sendHeart")
    Single<ResultContainer> sendHeart(@a_2 SendHeartRequest params);

    @o(a = "/reaction/sendPremiumGift")
    Single<ResultContainer> sendPremiumGift(@a_2 SendPremiumGiftRequest params);
}
