/*
 * Click handler that deletes one captured sticker. It removes the sticker from the camera effect's
 * sticker controller by id, then from the list adapter's data, and tells the adapter which row
 * went. Last, it clears the delete popup.
 */
package com.linecorp.linecast.p7creator;

import android.view.View;

import com.linecorp.linecast.p7creator.filtersticker.StickerListFragment;
import com.linecorp.yuki.camera.effect.android.model.StickerInfo;

final class BroadCastingFilterStickerFragment$5 implements View.OnClickListener {
    final BroadCastingFilterStickerFragment fragment;
    final StickerInfo val$sticker;

    BroadCastingFilterStickerFragment$5(BroadCastingFilterStickerFragment owner, StickerInfo sticker) {
        fragment = owner;
        val$sticker = sticker;
        super();
    }

    @Override
    public final void onClick(View view) {
        fragment.cameraEffectService.getStickerController().removeSticker(val$sticker.stickerId);
        StickerListFragment.StickerAdapter adapter = fragment.stickerListFragment.adapter;
        // indexOf matches with equals; at -1 the adapter is left untouched, but the popup is still
        // cleared.
        int index = adapter.stickers.indexOf(val$sticker);
        if (index != -1) {
            adapter.stickers.remove(index);
            adapter.notifyItemRemoved(index);
        }

        fragment.clearDeletePop();
    }
}
