/*
 * Handles the server reply to an allow-requests change sent by AllowRequestsSwitchAction, reading
 * the switch event and the fragment through that action. On failure it flips the switch state
 * back, refreshes adapter row 0, re-enables the switch and shows a toast. On success it re-enables
 * the switch, reloads the fragment and posts a query event naming the new setting.
 */
package com.linecorp.linecast.p7creator;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7creator.event.QueryItem;
import com.linecorp.linecast.ui.common.UiUtil;

import org.greenrobot.eventbus.EventBus;

final class AllowRequestsUpdateCallback extends LifecycleObservedApiSubscriber {
    final AllowRequestsSwitchAction runnable;

    AllowRequestsUpdateCallback(AllowRequestsSwitchAction runnable, Fragment fragment) {
        super(fragment);
        this.runnable = runnable;
    }

    /**
     * Sets the event's state.enabled back to true; both the error path and the result path call
     * it.
     */
    private void isLifecycleValid() {
        this.runnable.event.state.enabled = true;
    }

    @Override
    public final void handleUnhandledError(Throwable throwable) {
        this.runnable.event.state.checked = !this.runnable.event.checked;
        this.runnable.fragment.adapter.notifyItemChanged(0);
        isLifecycleValid();
        UiUtil.showToastResource(ErrorMapper.messageForError(throwable));
    }

    @Override
    public final void onResult(Object result) {
        isLifecycleValid();
        this.runnable.fragment.initLoad();
        if (this.runnable.event.checked) {
            EventBus.getDefault().post(new QueryItem("GuestCallInviteWindow_Detail", "AllowInviteRequest_On", null));
        } else {
            EventBus.getDefault().post(new QueryItem("GuestCallInviteWindow_Detail", "AllowInviteRequest_Off", null));
        }
    }
}
