/*
 * Dialog action labelled with the resume string. Running it first asks the parent PlayerFragment
 * to reconnect a disconnected live chat; if that returns true it stops there, otherwise the guest
 * call fragment resumes. The parent must be a PlayerFragment or the cast throws ClassCastException.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.p7player.PlayerFragment;
import com.linecorp.live.R;

final class ResumeRecordingAction extends DialogAction {
    final GuestCallFragment fragment;

    ResumeRecordingAction(GuestCallFragment guestCallFragment) {
        super(R.string.recording_suspend_resume);
        this.fragment = guestCallFragment;
    }

    @Override
    public final void run() {
        if (((PlayerFragment) this.fragment.getParentFragment()).closeLiveChatIfOpen()) {
            return;
        }
        this.fragment.resumeProcess();
    }
}
