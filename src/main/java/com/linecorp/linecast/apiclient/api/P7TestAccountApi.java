package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.TestDeleteAccountRequest;

import f.c.a_2;
import f.c.o;

import rx.Single;

/**
 * Test-only account deletion under the /internal/v1.0 path. It is separate from
 * P7UserApi.deleteAccount, which sends no body.
 */
public interface P7TestAccountApi {

    @o(a = "/internal/v1.0/user/deleteAccount")
    Single<ResultContainer> deleteAccount(@a_2 TestDeleteAccountRequest body);

}
