/*
 * Handles the reply to a pledge delete. On success it removes the action's item from the
 * fragment's pledge adapter and calls updateView, which can bring back the register button. On
 * failure it shows a toast with a message mapped from the error and leaves the list as it is.
 */
package com.linecorp.linecast.p7creator;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.UiUtil;

final class PledgeDeleteCallback extends LifecycleObservedApiSubscriber {
    final PledgeDeleteAction parent;

    PledgeDeleteCallback(PledgeDeleteAction deleteAction,
            Fragment fragment)
    {
        super(fragment);
        parent = deleteAction;
    }

    @Override
    public final void handleUnhandledError(Throwable throwable)
    {
        UiUtil.showToastResource(ErrorMapper.messageForError(throwable));
    }

    @Override
    public final void onResult(Object obj)
    {
        parent.fragment.adapter.removeItem(parent.item);
        parent.fragment.updateView();
    }
}
