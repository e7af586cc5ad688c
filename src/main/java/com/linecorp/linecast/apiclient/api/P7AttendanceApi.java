/*
 * Retrofit service for attendance: getMain reads the attendance view with a GET, while checkIn
 * POSTs with no body and returns a DayReward.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.AttendanceView;
import com.linecorp.linecast.apiclient.p7model.DayReward;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Single;

public interface P7AttendanceApi {
    @GET("/attendance/getMain")
    Single<ResultContainer<AttendanceView>> getMain();

    @POST("/attendance/checkIn")
    Single<ResultContainer<DayReward>> checkIn();
}
