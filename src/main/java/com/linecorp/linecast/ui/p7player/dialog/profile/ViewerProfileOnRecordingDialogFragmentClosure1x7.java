package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.ui.common.LabeledRunnable;

/**
 * Menu action that opens the report confirmation.
 */
final class ViewerProfileOnRecordingDialogFragmentClosure1x7 extends LabeledRunnable {
    final ViewerProfileOnRecordingDialogFragmentClosure owner;

    ViewerProfileOnRecordingDialogFragmentClosure1x7(ViewerProfileOnRecordingDialogFragmentClosure owner, String label) {
        super(label);
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.fragment.askReport();
    }
}
