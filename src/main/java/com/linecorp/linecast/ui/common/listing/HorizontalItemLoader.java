/*
 * Pages through a stream list, appending each fetched page to a list it shares with the caller and
 * announcing that page to observers. loadNext sends one request at a time through
 * ChannelService2.fetchStreamList with the stored token and PAGE_SIZE. On success it stores the
 * returned next token, appends the entries and notifies observers. Loading stops once the token or
 * the list id is empty.
 */
package com.linecorp.linecast.ui.common.listing;

import android.app.Activity;
import android.text.TextUtils;

import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiservice.ChannelService2;
import com.linecorp.linecast.logging.Logger;

import java.util.List;
import java.util.Observable;

public final class HorizontalItemLoader extends Observable implements Loader {
    private String listId;
    private String nextPage;

    /**
     * Set while a request is in flight so that a second loadNext is ignored; both the result path
     * and the error path clear it.
     */
    public boolean loading = false;
    private final List<StreamView> items;
    private Activity activity;

    public HorizontalItemLoader(Activity activity, String listId, List<StreamView> items, String nextPage) {
        this.activity = activity;
        this.listId = listId;
        this.nextPage = nextPage;
        this.items = items;
    }

    private static final int PAGE_SIZE = 30;

    @Override
    public boolean hasNext() {
        // A null or empty token, such as a last page that returns no next token, ends paging for
        // good.
        return !TextUtils.isEmpty(nextPage) && !TextUtils.isEmpty(listId);
    }

    @Override
    public void loadNext() {
        if (!this.hasNext() || this.loading) {
            Logger.debug("HorizontalItemLoader", "loadNext !hasNext() || isLoading");
            return;
        }
        this.loading = true;
        ChannelService2.fetchStreamList(listId, nextPage, PAGE_SIZE, new LifecycleObservedApiSubscriber<ResultContainer<PaginationContainer<StreamView>>>(activity) {

            @Override
            public void onResult(ResultContainer<PaginationContainer<StreamView>> response) {
                // Cleared first so the early returns below still leave the loader ready. A null
                // response or result keeps the old token, so the next call retries the same page.
                loading = false;

                if (response == null) {
                    Logger.error("HorizontalItemLoader", "loadNext response == null");
                    return;
                }

                PaginationContainer<StreamView> resultData = response.getResult();
                if (resultData == null) {
                    Logger.error("HorizontalItemLoader", "loadNext resultData == null");
                    return;
                }
                // Stored before the data check, so a page whose data is null still moves the
                // cursor on.
                nextPage = resultData.getNext();

                List<StreamView> listStreamView = resultData.getData();
                if (listStreamView == null) {
                    Logger.error("HorizontalItemLoader", "loadNext listStreamView == null");
                    return;
                }

                if (items != null) {
                    items.addAll(listStreamView);
                }

                // java.util.Observable delivers notifyObservers only after setChanged; observers
                // get just the new page, not the whole list.
                setChanged();
                notifyObservers(listStreamView);
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                loading = false;
            }
        });
    }
}
