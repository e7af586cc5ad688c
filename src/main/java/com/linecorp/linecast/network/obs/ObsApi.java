package com.linecorp.linecast.network.obs;

import f.c.i;
import f.c.o;
import f.c.s;
import f.l;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import rx.Single;

public interface ObsApi {
    /**
     * All three calls address one object by serviceCode, sid and oid. Upload also carries the
     * encoded params in the x-obs-params header.
     */
    @o(a = "/r/{serviceCode}/{sid}/{oid}")
    Single<l<ResponseBody>> upload(@s(a = "serviceCode") String serviceCode,
                                   @s(a = "sid") String sid,
                                   @s(a = "oid") String oid,
                                   @i(a = "x-obs-params") String params,
                                   @f.c.a_2 RequestBody body);

    /**
     * The body names the source object to copy into this path.
     */
    @o(a = "/r/{serviceCode}/{sid}/{oid}/copy.nhn")
    Single<l<ResponseBody>> copy(@s(a = "serviceCode") String serviceCode,
                                 @s(a = "sid") String sid,
                                 @s(a = "oid") String oid,
                                 @f.c.a_2 RequestBody bodyText);

    /**
     * Delete sends no body.
     */
    @f.c.b_2(a = "/r/{serviceCode}/{sid}/{oid}")
    Single<l<ResponseBody>> delete(@s(a = "serviceCode") String serviceCode,
                             @s(a = "sid") String sid,
                             @s(a = "oid") String oid);
}
