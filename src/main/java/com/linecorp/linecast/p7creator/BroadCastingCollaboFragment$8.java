/*
 * Handles the result of a request to disconnect one guest. On success it first tells the
 * fragment's listener, if any, that viewerId disconnected. Only then does it hide loading, put the
 * shared state holder back to INVITE and redraw the list. On error it hides loading and shows a
 * toast, and the holder keeps its state.
 */
package com.linecorp.linecast.p7creator;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.ui.common.ToastUtils;
import com.linecorp.linecast.ui.common.listing.itemview.CollaboActiveViewerItem;

final class BroadCastingCollaboFragment$8 extends ApiCallback3 {
    final BroadCastingCollaboFragment fragment;
    final String val$viewerId;
    final CollaboActiveViewerItem.StateHolder val$stateHolder;

    BroadCastingCollaboFragment$8(BroadCastingCollaboFragment owner, Fragment host, String viewerId,
            CollaboActiveViewerItem.StateHolder stateHolder) {
        fragment = owner;
        val$viewerId = viewerId;
        val$stateHolder = stateHolder;
        super(host);
    }

    private void hideLoading() {
        BroadCastingCollaboFragment.access$4700(fragment);
    }

    @Override
    public final void onError(Throwable error) {
        this.hideLoading();
        ToastUtils.show(ErrorMessages.stringResForError(error));
    }

    @Override
    public final void onSuccess(Object response) {
        // Unlike the invitation-cancel callback, the listener runs before loading is hidden.
        if (fragment.listener != null) {
            fragment.listener.onGuestDisconnected(val$viewerId);
        }

        this.hideLoading();
        val$stateHolder.state = CollaboActiveViewerItem.State.INVITE;
        fragment.listModel.notifyDataSetChanged();
    }
}
