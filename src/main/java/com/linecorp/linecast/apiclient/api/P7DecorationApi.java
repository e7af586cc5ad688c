/*
 * Retrofit service for decorations. register, update and delete each POST their own request type
 * as the body.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.DecorationIdRequest;
import com.linecorp.linecast.apiclient.p7model.DecorationInfoView;
import com.linecorp.linecast.apiclient.p7model.DecorationRegistrationRequest;
import com.linecorp.linecast.apiclient.p7model.DecorationUpdateRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Single;

public interface P7DecorationApi {
    @POST("/decoration/register")
    Single<ResultContainer<DecorationInfoView>> register(@Body DecorationRegistrationRequest body);

    @POST("/decoration/update")
    Single<ResultContainer<DecorationInfoView>> update(@Body DecorationUpdateRequest body);

    /**
     * register and update return a DecorationInfoView, while delete answers with a raw
     * ResultContainer that carries no typed payload.
     */
    @POST("/decoration/delete")
    Single<ResultContainer> delete(@Body DecorationIdRequest body);
}
