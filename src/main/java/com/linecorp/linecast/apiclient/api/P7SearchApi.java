package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.P7SearchResponse;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SearchCategoryStreamView;
import com.linecorp.linecast.apiclient.p7model.SearchCountryView;
import com.linecorp.linecast.apiclient.p7model.SearchMainContentsView;
import com.linecorp.linecast.apiclient.p7model.SearchMainView;
import com.linecorp.linecast.apiclient.p7model.SearchStreamView;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.StreamerFollowingView;

import f.c.f_2;
import f.c.t;

import java.util.ArrayList;

import rx.Single;

public interface P7SearchApi {
    @f_2(a = "/search/getAll")
    Single<P7SearchResponse> getAll(
            @t(a = "keyword") String keyword,
            @t(a = "limit") long limit);

    @f_2(a = "/search/getCategoryStreams")
    Single<ResultContainer<ArrayList<SearchCategoryStreamView>>> getCategoryStreams(
            @t(a = "categoryId") int categoryId);

    @f_2(a = "/search/getCountryList")
    Single<ResultContainer<SearchCountryView>> getCountryList();

    @f_2(a = "/search/getCountryStreams")
    Single<ResultContainer<SearchStreamView>> getCountryStreams(
            @t(a = "country") String country);

    @f_2(a = "/search/getMain")
    Single<ResultContainer<SearchMainView>> getMain();

    @f_2(a = "/search/getMainContents")
    Single<ResultContainer<SearchMainContentsView>> getMainContents();

    @f_2(a = "/search/getStreamList")
    Single<ResultContainer<PaginationContainer<StreamView>>> getStreamList(
            @t(a = "keyword") String keyword,
            @t(a = "next") String next,
            @t(a = "limit") long limit);

    @f_2(a = "/search/getStreamerList")
    Single<ResultContainer<PaginationContainer<StreamerFollowingView>>> getStreamerList(
            @t(a = "searchType") String searchType,
            @t(a = "keyword") String searchKey,
            @t(a = "next") String next,
            @t(a = "limit") long limit
    );
}
