/*
 * Resume action of the prompt shown to a user who is already a connected guest: posts ResumeEvent
 * with true, then dismisses the dialog.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

final class RequestGuestCallFragment$2 extends DialogAction {
    final RequestGuestCallFragment fragment;

    RequestGuestCallFragment$2(RequestGuestCallFragment fragment) {
        super(R.string.liveglobal_gueststreampausepopup_button_resume);
        this.fragment = fragment;
    }

    @Override
    public void run() {
        EventBus.getDefault().post(new RequestGuestCallFragment.ResumeEvent(fragment, true));
        fragment.dismissAllowingStateLoss();
    }
}
