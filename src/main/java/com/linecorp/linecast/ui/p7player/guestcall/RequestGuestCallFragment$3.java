/*
 * Disconnect action of the same prompt: posts ResumeEvent with false, then dismisses the dialog.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

final class RequestGuestCallFragment$3 extends DialogAction {
    final RequestGuestCallFragment fragment;

    RequestGuestCallFragment$3(RequestGuestCallFragment fragment) {
        super(R.string.liveglobal_gueststreampausepopup_button_disconnect);
        this.fragment = fragment;
    }

    @Override
    public void run() {
        EventBus.getDefault().post(new RequestGuestCallFragment.ResumeEvent(fragment, false));
        fragment.dismissAllowingStateLoss();
    }
}
