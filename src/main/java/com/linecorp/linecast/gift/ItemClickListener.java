/*
 * Forwards a tap on a gift message view to the owning item's click listener, passing the payload
 * captured when this listener was built; the tap is ignored while the item has no listener.
 */
package com.linecorp.linecast.gift;

import android.view.View;

import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.GiftDataBase;

final class ItemClickListener implements View.OnClickListener {
    final DefaultGiftMessageItem item;
    final Payload<GiftDataBase> payload;

    ItemClickListener(DefaultGiftMessageItem item, Payload<GiftDataBase> payload) {
        this.item = item;
        this.payload = payload;
    }

    @Override
    public final void onClick(View v) {
        // The listener is read at tap time rather than at construction, so a listener assigned to
        // the item later still receives taps.
        if (item.clickListener != null) {
            item.clickListener.onGiftClicked(payload);
        }
    }
}
