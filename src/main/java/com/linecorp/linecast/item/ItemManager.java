/*
 * Keeps one shared map from item id to the view model built from that item's metadata, and hands
 * typed view models to callers. loadItems first queues asset preparation in ItemRepository, which
 * runs on that class's executor and does not block here, then builds view models from each
 * metadata entry. An existing model is replaced only when the incoming entry has a strictly newer
 * updatedTime. The typed getters cast the stored model and return null when it is missing or of
 * another subtype.
 */
package com.linecorp.linecast.item;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linecast.apiclient.p7model.ItemMetaListView;
import com.linecorp.linecast.apiclient.p7model.ItemMetaView;
import com.linecorp.linecast.item.model.ChatViewModel;
import com.linecorp.linecast.item.model.EntranceViewModel;
import com.linecorp.linecast.item.model.FrameViewModel;
import com.linecorp.linecast.item.model.ItemViewModel;
import com.linecorp.linecast.item.model.ViewModelFactory;
import com.linecorp.linecast.logging.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ItemManager {
    private static ItemManager instance = new ItemManager();

    /**
     * Entries are only added or replaced in this class, never removed.
     */
    private Map<Long, ItemViewModel> itemViewModels = new HashMap<>();

    private ItemManager() {
    }

    public static ItemManager getInstance() {
        if (instance == null) {
            synchronized (ItemManager.class) {
                if (instance == null) {
                    instance = new ItemManager();
                }
            }
        }
        return instance;
    }

    private void addViewModels(@NonNull List<? extends ItemMetaView> itemMetaViewList) {
        // 1. 이미 동일한 itemId가 put되어 있는지 체크
        // 2. 이미 동일한(혹은 더 앞서는) updatedTime이 put되어있는지 체크
        // 3. 위 상황에 대항하는 경우가 아니면 새로 put
        for (ItemMetaView itemMetaView : itemMetaViewList) {
            ItemViewModel itemViewModel = itemViewModels.get(itemMetaView.getItemId());
            // Example: a stored model with updatedTime 100 is kept for incoming 100 and replaced
            // for incoming 120; within one list, a later duplicate id wins only if it is newer.
            if (itemViewModel == null || itemViewModel.getItemMetaView().getUpdatedTime() < itemMetaView.getUpdatedTime()) {
                ItemViewModel newItemViewModel = ViewModelFactory.createItemViewModel(itemMetaView);
                // A null from the factory leaves any older model for this id in place.
                if (newItemViewModel != null) {
                    itemViewModels.put(itemMetaView.getItemId(), newItemViewModel);
                }
            }
        }
    }

    // 아이템들을 셋업 한다.
    // 에셋 리소스를 준비하고
    // itemView의 정보를 이용해 뷰모델을 만든다.
    public final void loadItems(@NonNull ItemMetaListView itemUsingData) {
        // 에셋 리소스 준비
        ItemRepository.getInstance().prepareAssets();

        // ItemViewModel 생성
        List<? extends ItemMetaView> itemMetaViewList = itemUsingData.getItemMetaViewList();
        // Asset preparation above is queued even for a null or empty list, because it runs before
        // this check.
        if (itemMetaViewList == null || itemMetaViewList.size() == 0) {
            return;
        }
        Logger.debug("ItemManager", "Start adding viewModel..");
        addViewModels(itemMetaViewList);
        Logger.debug("ItemManager", "Finished adding viewModel..");
    }

    public final @Nullable FrameViewModel getFrameViewModel(long itemId) {
        // A stored model of another subtype throws ClassCastException, caught here so the caller
        // gets null, just as for an unknown id.
        try {
            return (FrameViewModel) itemViewModels.get(itemId);
        } catch (Exception e) {
            return null;
        }
    }

    public final @Nullable EntranceViewModel getEntranceViewModel(long itemId) {
        try {
            return (EntranceViewModel) itemViewModels.get(itemId);
        } catch (Exception e) {
            return null;
        }
    }

    public final @Nullable ChatViewModel getChatViewModel(long itemId) {
        try {
            return (ChatViewModel) itemViewModels.get(itemId);
        } catch (Exception e) {
            return null;
        }
    }

    public final boolean containsItem(long itemId) {
        // True for a model of any subtype, so a typed getter can still return null for this id.
        ItemViewModel itemViewModel = itemViewModels.get(itemId);
        return itemViewModel != null;
    }
}
