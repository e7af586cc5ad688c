/*
 * Two inventory calls, equipping an item and reading the flying-message count, each fetch
 * P7InventoryApi from LineCastApp and pass the call's Single, the caller's subscriber and false to
 * AuthRequestManager.requestWithRefresh.
 */
package com.linecorp.linecast.apiservice;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7InventoryApi;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UserItemListView;
import com.linecorp.linecast.apiclient.p7model.UserItemRequest;
import rx.SingleSubscriber;

public final class InventoryService {
    public static void equipItem(final UserItemRequest request, final SingleSubscriber<ResultContainer<UserItemListView>> cb) {
        P7InventoryApi api = LineCastApp.getService(P7InventoryApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.equipItem(request), cb, false);
    }

    /**
     * The count arrives wrapped in a ResultContainer of Integer, so the subscriber unwraps the
     * number itself.
     */
    public static void loadFlyingMessageCount(final SingleSubscriber<ResultContainer<Integer>> cb) {
        P7InventoryApi api = LineCastApp.getService(P7InventoryApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getFlyingMessageCount(), cb, false);
    }
}
