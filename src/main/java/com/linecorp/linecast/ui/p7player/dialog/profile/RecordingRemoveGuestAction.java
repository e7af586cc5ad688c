/*
 * Labeled action that asks the listener to remove the guest in the slot info given to newInstance.
 * The call is skipped if the listener or the slot info is null, and the popup always closes.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.apiclient.p7model.SlotInfoView;
import com.linecorp.linecast.ui.common.LabeledRunnable;

final class RecordingRemoveGuestAction extends LabeledRunnable {
    final RecordingManageInfoSubscriber owner;

    RecordingRemoveGuestAction(RecordingManageInfoSubscriber owner, String label) {
        super(label);
        this.owner = owner;
    }

    @Override
    public void run() {
        SlotInfoView slotInfoView = this.owner.fragment.getSlotInfoView();
        if (this.owner.fragment.listener != null && slotInfoView != null) {
            this.owner.fragment.listener.removeGuest(slotInfoView);
        }

        this.owner.fragment.dismiss();
    }
}
