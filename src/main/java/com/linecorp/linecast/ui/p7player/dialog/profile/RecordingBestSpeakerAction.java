/*
 * Labeled menu action that passes its user and block flag to the fragment listener's setBlocked,
 * then closes the profile popup. The listener call is skipped when no listener is attached, but
 * dismiss always runs.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.ui.common.LabeledRunnable;

final class RecordingBestSpeakerAction extends LabeledRunnable {
    final RecordingManageInfoSubscriber owner;
    final User user;
    final boolean block;

    RecordingBestSpeakerAction(RecordingManageInfoSubscriber owner, int labelRes, User user, boolean block) {
        super(labelRes);
        this.owner = owner;
        this.user = user;
        this.block = block;
    }

    @Override
    public void run() {
        if (this.owner.fragment.listener != null) {
            this.owner.fragment.listener.setBlocked(this.user, this.block);
        }

        this.owner.fragment.dismiss();
    }
}
