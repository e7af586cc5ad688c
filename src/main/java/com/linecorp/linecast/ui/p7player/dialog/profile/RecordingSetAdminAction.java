/*
 * Labeled action that opens the set-admin confirmation and passes it the size of the stream's
 * admin id list, or 0 when the list is null. A count of one or more switches the dialog to the
 * change-admin text.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.apiclient.p7model.StreamerManageInfoView;
import com.linecorp.linecast.ui.common.LabeledRunnable;

final class RecordingSetAdminAction extends LabeledRunnable {
    final RecordingManageInfoSubscriber owner;
    final StreamerManageInfoView info;

    RecordingSetAdminAction(RecordingManageInfoSubscriber owner, String label, StreamerManageInfoView info) {
        super(label);
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void run() {
        this.owner.fragment.askSetAdmin(this.info.getStreamAdminIdList() == null ? 0 : this.info.getStreamAdminIdList().size());
    }
}
