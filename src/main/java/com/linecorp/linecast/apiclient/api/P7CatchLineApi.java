/*
 * Retrofit service with one bodiless GET that fetches the catchline list view inside a
 * ResultContainer.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.CatchlineListView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import retrofit2.http.GET;

import rx.Single;

public interface P7CatchLineApi {
    @GET("/catchline/getInfo")
    Single<ResultContainer<CatchlineListView>> getCatchLine();
}
