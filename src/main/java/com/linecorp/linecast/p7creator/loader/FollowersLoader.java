package com.linecorp.linecast.p7creator.loader;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7StreamerApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.logging.Logger;

import java.util.Collections;
import java.util.List;

public final class FollowersLoader extends BaseLoader {

    public FollowersLoader() {
        Logger.log("FollowersIDataLoader PAGE_SIZE : " + pageSize);
    }

    /**
     * Same cursor flow as FansLoader, but for the follower list.
     */
    @Override
    public final void load(final Fragment fragment, final String streamerId, final LoadCallback callback) {
        String nextCursor = this.nextCursor;
        int PAGE_SIZE = this.pageSize;
        LifecycleObservedApiSubscriber subscriber = new LifecycleObservedApiSubscriber<ResultContainer<PaginationContainer<UserView>>>(fragment) {
            @Override
            public final void onResult(ResultContainer<PaginationContainer<UserView>> response) {
                // The default is an immutable empty list, so the callback gets a non-null list
                // when the response or its result is missing.
                List<UserView> result = Collections.emptyList();

                if (response != null && response.getResult() != null) {
                    PaginationContainer<UserView> paginationContainer = response.getResult();
                    // Stored on the loader so the next load continues from here; null ends paging.
                    FollowersLoader.this.nextCursor = paginationContainer.getNext();

                    // The server's data list is handed on as it is, with no copy or null check, so
                    // the callback may receive null if the page carries no data.
                    result = paginationContainer.getData();
                }

                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public final void handleUnhandledError(Throwable throwable) {
                if (callback != null) {
                    callback.onError(throwable);
                }
            }
        };

        // The local cursor snapshot taken at the start of load is sent with the request.
        AuthRequestManager.getInstance().requestWithRefresh(
                LineCastApp.getService(P7StreamerApi.class)
                        .getFollowerList(streamerId, nextCursor, PAGE_SIZE),
                subscriber, false);
    }

}
