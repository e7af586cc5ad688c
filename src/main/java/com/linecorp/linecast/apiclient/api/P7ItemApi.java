/*
 * Retrofit service with one bodiless GET that fetches the item metadata list inside a
 * ResultContainer.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.ItemMetaListView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import retrofit2.http.GET;

import rx.Single;

public interface P7ItemApi {
    @GET("/item/getMetaList")
    Single<ResultContainer<ItemMetaListView>> getMetaList();
}
