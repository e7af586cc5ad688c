/*
 * Loads one page of a streamer's fan ranking for each load call, using the cursor and page size
 * held in BaseLoader. The request goes through AuthRequestManager, and the subscriber is tied to
 * the fragment's lifecycle. When a result arrives, the subscriber stores the server's next cursor
 * on the loader, so the following call asks for the next page and hasNext turns false once the
 * server sends no cursor. Errors that are not handled elsewhere are passed to the callback's
 * onError.
 */
package com.linecorp.linecast.p7creator.loader;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7StreamerApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ViewerRankingView;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public final class FansLoader extends BaseLoader {

    public FansLoader() {
        Logger.log("FansIDataLoader PAGE_SIZE : " + pageSize);
    }

    @Override
    public final void load(final Fragment fragment, final String streamerId, final LoadCallback callback) {
        // The cursor and page size are read into locals here, so the request uses the values
        // current at call time even if an earlier response later rewrites the field.
        String nextCursor = this.nextCursor;
        int pageSize = this.pageSize;
        LifecycleObservedApiSubscriber subscriber = new LifecycleObservedApiSubscriber<ResultContainer<PaginationContainer<ViewerRankingView>>>(fragment) {
            @Override
            public final void onResult(ResultContainer<PaginationContainer<ViewerRankingView>> response) {
                List<ViewerRankingView> viewerList = new ArrayList<>();

                // A missing response or result leaves the cursor unchanged, and the callback still
                // gets an empty list.
                if (response != null && response.getResult() != null) {
                    PaginationContainer<ViewerRankingView> paginationContainer = response.getResult();

                    // Writes the enclosing loader's field, not the local copy; a null next marks
                    // the last page.
                    FansLoader.this.nextCursor = paginationContainer.getNext();

                    List<ViewerRankingView> dataList = paginationContainer.getData();
                    // A null data list yields an empty page; otherwise its rankings are copied
                    // into a new list in server order.
                    if (dataList != null) {
                        for (ViewerRankingView viewerRankingView : dataList) {
                            viewerList.add(viewerRankingView);
                        }
                    }
                }

                // A null callback is allowed, and the cursor is still updated.
                if (callback != null) {
                    callback.onSuccess(viewerList);
                }
            }

            @Override
            public final void handleUnhandledError(Throwable throwable) {
                if (callback != null) {
                    callback.onError(throwable);
                }
            }
        };

        AuthRequestManager.getInstance().requestWithRefresh(
                LineCastApp.getService(P7StreamerApi.class)
                        .getFanList(streamerId, nextCursor, pageSize),
                subscriber, false);
    }
}
