/*
 * Retrofit service for the item shop's main view, single packages, package purchases and a
 * notification flag.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.ItemPackageIdRequest;
import com.linecorp.linecast.apiclient.p7model.ItemShopMainView;
import com.linecorp.linecast.apiclient.p7model.PackageBalanceView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Single;

public interface P7ItemShopApi {
    @GET("/itemShop/getMain")
    Single<ResultContainer<ItemShopMainView>> getMain();

    /**
     * getPackage and purchase both return a PackageBalanceView. getPackage sends the id as a
     * primitive long query value, and purchase sends an ItemPackageIdRequest body.
     */
    @GET("/itemShop/getPackage")
    Single<ResultContainer<PackageBalanceView>> getPackage(@Query("packageId") long packageId);

    @POST("/itemShop/purchase")
    Single<ResultContainer<PackageBalanceView>> purchase(@Body ItemPackageIdRequest body);

    /**
     * notification is a GET whose payload is a single Boolean.
     */
    @GET("/itemShop/notification")
    Single<ResultContainer<Boolean>> notification();
}
