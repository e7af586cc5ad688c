/*
 * Pages through locally stored recent-invite streamer ids, not a server cursor. It reads the id
 * list once through RecentInviteManager and slices it by offset and pageSize. It then fetches
 * those streamers' details by id and returns them in the stored order. Paging reuses BaseLoader's
 * hasNext: nextCursor is set to an empty string while ids remain and to null after the last slice.
 */
package com.linecorp.linecast.p7creator.loader;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerIdList;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiservice.StreamerService;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7creator.pk.RecentInviteManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RecentLoader extends BaseLoader {

    /**
     * Cached on the first load and kept across reset, so invites added later are not seen by this
     * instance.
     */
    private List<String> recentIds = null;
    /**
     * Index of the first id in the current slice; it advances only after a successful response.
     */
    int offset = 0;

    public RecentLoader() {
        // Outside debug builds pages hold 20 ids; with the debug flag on, the inherited 50 stays.
        if (!FeatureFlags.enableDebug.isEnabled()) {
            pageSize = 20;
        }
        Logger.log("RecentIDataLoader PAGE_SIZE : " + pageSize);
    }

    @Override
    public final void load(final Fragment fragment, final String streamerId, final LoadCallback callback) {
        // No ids means an immediate empty success, with no request and no change to paging state.
        final List<String> ids = loadPageIds(fragment);
        if (ids == null || ids.size() == 0) {
            callback.onSuccess(Collections.<StreamerView>emptyList());
            return;
        }

        LifecycleObservedApiSubscriber subscriber2 = new LifecycleObservedApiSubscriber<ResultContainer<Map<String, StreamerView>>>(fragment) {
            @Override
            public final void onResult(ResultContainer<Map<String, StreamerView>> response) {
                Map<String, StreamerView> result = new HashMap<>();
                if (response != null && response.getResult() != null) {
                    result = response.getResult();
                }

                List<StreamerView> viewerList = new ArrayList<>();

                // Walks the requested ids rather than the map, so the output keeps the stored
                // recent order and silently drops ids the server did not return.
                for (String s : ids) {
                    if (result.containsKey(s)) {
                        viewerList.add(result.get(s));
                    }
                }

                // An empty cursor marks that more locally stored ids remain to be paged.
                if (recentIds == null || recentIds.size() == 0 || (offset + pageSize >= recentIds.size())){
                    nextCursor = null;
                } else {
                    nextCursor = "";
                    // With 45 ids and a page size of 20, offset goes 0 to 20 to 40; at 40, 40 + 20
                    // ≥ 45, so the cursor becomes null after the third page.
                    offset = offset + pageSize;
                }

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

        StreamerService.getStreamerListByIds2(new StreamerIdList(ids), subscriber2);
    }

    @Override
    public final void reset() {
        // Resets the offset along with the cursor so the next load starts again at the first
        // slice.
        super.reset();
        offset = 0;
    }

    /**
     * Returns the slice of cached ids for the current offset, clipped at the end of the list.
     */
    private List<String> loadPageIds(Fragment fragment) {
        if (recentIds == null) {
            recentIds = (List<String>) RecentInviteManager.getRecentInvites(fragment.getActivity());
        }
        if (recentIds == null) {
            return Collections.emptyList();
        } else if (offset < 0
                || offset >= recentIds.size()) {
            return recentIds;
        }

        int start = offset;
        int end = offset + pageSize;
        // Clamps the last page: with 45 ids and offset 40, the slice is 40 to 45.
        if (end > recentIds.size()) {
            end = recentIds.size();
        }

        List<String> ret = null;
        try {
            // Returns a view backed by recentIds, not a copy.
            ret = recentIds.subList(start, end);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        if (ret == null) {
            return recentIds;
        }
        return ret;
    }
}
