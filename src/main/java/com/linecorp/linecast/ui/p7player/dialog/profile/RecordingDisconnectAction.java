/*
 * Labeled action that first lets an attached listener run prepareDisconnect, then opens the
 * disconnect confirmation. prepareDisconnect runs before the dialog, even if that dialog is later
 * cancelled.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.ui.common.LabeledRunnable;

final class RecordingDisconnectAction extends LabeledRunnable {
    final RecordingManageInfoSubscriber owner;

    RecordingDisconnectAction(RecordingManageInfoSubscriber owner, String label) {
        super(label);
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.fragment.listener != null) {
            this.owner.fragment.listener.prepareDisconnect();
        }

        this.owner.fragment.askDisconnect();
    }
}
