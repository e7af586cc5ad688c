/*
 * Retrofit service for the user's item inventory: reading it, equipping and unequipping items, and
 * a message count.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UserItemListView;
import com.linecorp.linecast.apiclient.p7model.UserItemRequest;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Single;

public interface P7InventoryApi {
    @GET("/inventory/getMain")
    Single<ResultContainer<UserItemListView>> getMain();

    /**
     * equipItem and unequipItem send the same UserItemRequest and answer with a UserItemListView,
     * the same type that getMain returns.
     */
    @POST("/inventory/equipItem")
    Single<ResultContainer<UserItemListView>> equipItem(@Body UserItemRequest body);

    @POST("/inventory/unequipItem")
    Single<ResultContainer<UserItemListView>> unequipItem(@Body UserItemRequest body);

    /**
     * The flying message count arrives as a boxed Integer inside the ResultContainer.
     */
    @GET("/inventory/getFlyingMessageCount")
    Single<ResultContainer<Integer>> getFlyingMessageCount();
}
