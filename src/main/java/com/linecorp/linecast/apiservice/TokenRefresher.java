package com.linecorp.linecast.apiservice;

import com.linecorp.linecast.apiclient.p7model.IResultContainer;

import rx.Single;
import rx.SingleSubscriber;

/**
 * The name callers use for AuthRequestManager's refresh-aware request: the call runs once the
 * access token is fresh, and a 480 answer refreshes the token and repeats it.
 */
public final class TokenRefresher {
    private static final TokenRefresher INSTANCE = new TokenRefresher();

    public static TokenRefresher getInstance() {
        return INSTANCE;
    }

    private TokenRefresher() {
    }

    public <T extends IResultContainer> void execute(Single<T> single, SingleSubscriber<T> callback, boolean isRepeat) {
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, isRepeat);
    }
}
