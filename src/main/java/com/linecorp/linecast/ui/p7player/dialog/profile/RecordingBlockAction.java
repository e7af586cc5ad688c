/*
 * Labeled action that picks the next step from the manage info it was built with. If
 * isBlockedByStreamer is true it opens the fragment's unblock confirmation; otherwise it opens the
 * block confirmation.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.apiclient.p7model.StreamerManageInfoView;
import com.linecorp.linecast.ui.common.LabeledRunnable;

final class RecordingBlockAction extends LabeledRunnable {
    final RecordingManageInfoSubscriber owner;
    final StreamerManageInfoView info;

    RecordingBlockAction(RecordingManageInfoSubscriber owner, String label, StreamerManageInfoView info) {
        super(label);
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void run() {
        if (this.info.isBlockedByStreamer()) {
            this.owner.fragment.askUnBlock();
        } else {
            this.owner.fragment.askBlock();
        }

    }
}
