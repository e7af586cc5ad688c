/*
 * Click handler that selects the captured sticker in the owning fragment and then clears the event
 * popup, always in that order.
 */
package com.linecorp.linecast.p7creator;

import android.view.View;

import com.linecorp.yuki.camera.effect.android.model.StickerInfo;

final class BroadCastingFilterStickerFragment$7 implements View.OnClickListener {
    final BroadCastingFilterStickerFragment fragment;
    final StickerInfo val$target;

    BroadCastingFilterStickerFragment$7(BroadCastingFilterStickerFragment owner, StickerInfo target) {
        fragment = owner;
        val$target = target;
        super();
    }

    @Override
    public final void onClick(View view) {
        fragment.selectSticker(val$target);
        fragment.clearEventPop();
    }
}
