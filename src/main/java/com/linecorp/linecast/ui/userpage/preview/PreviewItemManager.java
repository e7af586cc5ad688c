/*
 * Holds the preview state for one item shown in a dialog: its id, its type and the current preview
 * controller. The constructor binds the three container views from rootView, then looks the id up
 * in the cached item meta list to replace the default CHAT_MESSAGE type. stopPreview() stops
 * whichever controller is held in preview.
 */
package com.linecorp.linecast.ui.userpage.preview;

import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.ItemMetaListView;
import com.linecorp.linecast.apiclient.p7model.ItemMetaView;
import com.linecorp.linecast.apiclient.p7model.enums.ItemType;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.live.R;

import java.util.List;

public class PreviewItemManager {

    @Bind(R.id.entrance_preview_container)
    ViewGroup entrancePreviewGroup;
    @Bind(R.id.frame_preview_container)
    ViewGroup framePreviewGroup;
    @Bind(R.id.chat_preview_container)
    ViewGroup chatPreviewGroup;

    /**
     * preview item id
     */
    long itemId = 0;

    /**
     * preview item type
     */
    ItemType itemType = ItemType.CHAT_MESSAGE;

    /**
     * current preview controller
     */
    PreviewLifecycle preview = null;

    private View rootView;

    DialogFragment dialog;

    public PreviewItemManager(DialogFragment dialog, long itemId, View rootView) {
        this.itemId = itemId;
        this.rootView = rootView;
        this.dialog = dialog;

        // Must run before anything reads the container fields, since ButterKnife.bind is what
        // fills them from views under rootView.
        ButterKnife.bind(this, this.rootView);

        // load item type
        loadItemType();
    }

    // looks up the item's type in the cached item meta list
    private void loadItemType() {

        ItemMetaListView metaL = (ItemMetaListView) GlobalConfigManager.getInstance().revisionUpdator.resourceRevisionUpdator.getData();

        // A missing meta list, a null entry list or an unknown id each leave itemType at
        // CHAT_MESSAGE.
        if (metaL == null) {
            return;
        }
        List<ItemMetaView> metaViewList = metaL.getItemMetaViewList();

        if (metaViewList == null) {
            return;
        }

        // Indexes the entries by item id; if two entries share an id, put overwrites, so the later
        // one wins.
        LongSparseArray<ItemMetaView> itemMetaS = new LongSparseArray<>(metaViewList.size());
        for (ItemMetaView itemMeta : metaViewList) {
            itemMetaS.put(itemMeta.getItemId(), itemMeta);
        }

        // Example: for itemId 0 with no entry keyed 0, meta is null and itemType stays
        // CHAT_MESSAGE.
        ItemMetaView meta = itemMetaS.get(itemId);

        if (meta != null) {
            itemType = meta.getItemType();
        }

    }

    /**
     * Does nothing when no controller is held; preview is not cleared, so a second call stops the
     * same controller again.
     */
    public final void stopPreview() {
        if (this.preview != null) {
            this.preview.stop();
        }
    }
}
