package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Single;

/**
 * Admin call used in tests.
 */
public interface P7TestAdminApi {
    /**
     * Hash를 userid로 변환해주는 온점 테스트용 api
     * @param userid hash
     * @return converter hash를 변환하여 반환
     */
    @GET("/admin/api/hash/user/byHash")
    Single<ResultContainer<Integer>> convertUserHashToUserId(@Query("userId") String userid);
}
