/*
 * Declares Retrofit endpoints under /reaction as rx Singles that each perform one request on
 * subscription. The meta-list lookups pass item IDs as repeated query parameters. The send calls
 * post request bodies and get raw ResultContainer responses, which carry no typed payload.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoViewList;
import com.linecorp.linecast.apiclient.p7model.GiftListView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SendFlyingMessageRequest;
import com.linecorp.linecast.apiclient.p7model.SendGiftRequest;
import com.linecorp.linecast.apiclient.p7model.SendHeartRequest;
import com.linecorp.linecast.apiclient.p7model.SendPremiumGiftRequest;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.ArrayList;

import rx.Single;

public interface P7ReactionApi {
    @GET("/reaction/getDecorationList")
    Single<ResultContainer<DecorationResourceInfoViewList>> getDecorationList();

    /**
     * Retrofit expands the list into one itemIds parameter per element, so ["a", "b"] becomes
     * itemIds=a&itemIds=b; an empty list adds no parameter.
     */
    @GET("/reaction/getGiftItemMetaList")
    Single<ResultContainer<GiftListView>> getGiftItemMetaList(@Query("itemIds") ArrayList<String> itemIds);

    /**
     * Takes no parameters and decodes the same GiftListView type as the two meta-list calls.
     */
    @GET("/reaction/getPaidItemList")
    Single<ResultContainer<GiftListView>> getPaidItemList();

    @GET("/reaction/getPremiumGiftMetaList")
    Single<ResultContainer<GiftListView>> getPremiumGiftMetaList(@Query("itemIds") ArrayList<String> itemIds);

    @POST("/reaction/sendFlyingMessage")
    Single<ResultContainer> sendFlyingMessage(@Body SendFlyingMessageRequest params);

    @POST("/reaction/sendGift")
    Single<ResultContainer> sendGift(@Body SendGiftRequest params);

    @POST("/reaction/sendHeart")
    Single<ResultContainer> sendHeart(@Body SendHeartRequest params);

    @POST("/reaction/sendPremiumGift")
    Single<ResultContainer> sendPremiumGift(@Body SendPremiumGiftRequest params);
}
