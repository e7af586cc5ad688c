/*
 * Fetches the item metadata list, hands it to ItemManager, and keeps an in-memory index from item
 * id to metadata. The index is filled on each successful result and, while empty, rebuilt on
 * demand from the JSON stored by the base class. That lets getItemMeta answer after a restart
 * without a new fetch.
 */
package com.linecorp.linecast.config2;

import android.util.LongSparseArray;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7ItemApi;
import com.linecorp.linecast.apiclient.p7model.ItemMetaListView;
import com.linecorp.linecast.apiclient.p7model.ItemMetaView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.item.ItemManager;

import rx.SingleSubscriber;

public final class ResourceRevisionUpdater extends RevisionUpdater<ItemMetaListView> {
    /**
     * Entries are only added or overwritten by item id and never removed, so an item absent from a
     * later list keeps its old entry.
     */
    private final LongSparseArray<ItemMetaView> itemMetaMap = new LongSparseArray<>();

    protected ResourceRevisionUpdater() {
        super("ResourceRevisionUpdator");
    }

    @Override
    protected void fetch(SingleSubscriber<ResultContainer<ItemMetaListView>> callback) {
        // Marks a request in flight (updateAsync's guard); the flag is cleared on success or in
        // reset on failure.
        running = true;

        P7ItemApi api = LineCastApp.getService(P7ItemApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getMetaList(), callback, false);
    }

    @Override
    protected void onResult(ResultContainer<ItemMetaListView> itemMetaListViewResultContainer) {
        // getResult may be null; the item load is skipped then, and cacheItems also returns early.
        ItemMetaListView view = itemMetaListViewResultContainer.getResult();

        if (view != null) {
            ItemManager.getInstance().loadItems(view);
        }

        cacheItems(view);

        // Cleared here as well as in the base endUpdate, which already ran before onResult.
        running = false;
    }

    @Override
    protected void reset() {
        running = false;
    }

    /**
     * A later list overwrites entries that have the same item id.
     */
    private void cacheItems(ItemMetaListView result) {
        if (result == null || result.getItemMetaViewList() == null) {
            return;
        }
        for (ItemMetaView item : result.getItemMetaViewList()) {
            itemMetaMap.put(item.getItemId(), item);
        }
    }

    /**
     * Returns null for an unknown id. While the index is empty, each call parses the stored JSON
     * through getData.
     */
    public final ItemMetaView getItemMeta(long id) {
        if (itemMetaMap.size() <= 0) {
            cacheItems(getData());
        }

        return itemMetaMap.get(id);
    }
}
