/*
 * Closes a dialog when an entrance effect item is clicked. It implements the item's click callback
 * and ignores the click payload, so every click on the item ends the dialog the same way.
 */
package com.linecorp.linecast.ui.userpage.preview;

import androidx.fragment.app.DialogFragment;

import com.linecorp.linecast.item.entrance.EntranceEffectItem;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.EntranceEffectData;

final class EntranceItemDismissListener implements EntranceEffectItem.ItemClickListener {

    final EntrancePreviewController controller;

    final DialogFragment dialog;

    EntranceItemDismissListener(EntrancePreviewController controller, DialogFragment dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public final void onClickEntranceItem(Payload<EntranceEffectData> payload) {
        // With a null dialog the click does nothing; dismissAllowingStateLoss still dismisses
        // after the host has saved its state, where a plain dismiss would throw.
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }
}
