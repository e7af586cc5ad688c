package com.linecorp.linecast.apiclient.api;

import com.google.gson.n;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import f.c.a_2;
import f.c.f_2;
import f.c.o;
import f.c.u;
import f.c.w;

import java.util.Map;

import okhttp3.RequestBody;

import rx.Single;

public interface P7ProxyApi {
    @o
    Single<ResultContainer<n>> post(@w String url, @a_2 RequestBody body);

    @f_2
    Single<ResultContainer<n>> get(@w String url, @u Map<String, String> query);
}
