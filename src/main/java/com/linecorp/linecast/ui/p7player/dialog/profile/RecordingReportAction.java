/*
 * Labeled action that only opens the fragment's report confirmation; the report itself is sent
 * only if the user confirms that dialog.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.ui.common.LabeledRunnable;

final class RecordingReportAction extends LabeledRunnable {
    final RecordingManageInfoSubscriber owner;

    RecordingReportAction(RecordingManageInfoSubscriber owner, String label) {
        super(label);
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.fragment.askReport();
    }
}
