/*
 * Labeled action that forwards straight to the fragment's askRemoveAdmin, which revokes admin
 * through the listener without any confirmation.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.ui.common.LabeledRunnable;

final class RecordingRemoveAdminAction extends LabeledRunnable {
    final RecordingManageInfoSubscriber owner;

    RecordingRemoveAdminAction(RecordingManageInfoSubscriber owner, String label) {
        super(label);
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.fragment.askRemoveAdmin();
    }
}
