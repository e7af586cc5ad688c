/*
 * Handles the result of a request about one viewer's invitation. On success it hides loading and
 * puts the shared state holder back to INVITE. It then redraws the list and tells the fragment's
 * listener, if any, that the invitation to viewerId was canceled. On error it hides loading and
 * shows a toast, and the holder keeps its state.
 */
package com.linecorp.linecast.p7creator;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.ui.common.ToastUtils;
import com.linecorp.linecast.ui.common.listing.itemview.CollaboActiveViewerItem;

final class BroadCastingCollaboFragment$7 extends ApiCallback3 {
    final BroadCastingCollaboFragment fragment;
    /**
     * This holder is shared with a list item, so writing its state and then calling
     * notifyDataSetChanged is what changes that item on screen.
     */
    final CollaboActiveViewerItem.StateHolder val$stateHolder;
    final String val$viewerId;

    BroadCastingCollaboFragment$7(BroadCastingCollaboFragment owner, Fragment host,
            CollaboActiveViewerItem.StateHolder stateHolder, String viewerId) {
        fragment = owner;
        val$stateHolder = stateHolder;
        val$viewerId = viewerId;
        super(host);
    }

    private void hideLoading() {
        BroadCastingCollaboFragment.access$4400(fragment);
    }

    @Override
    public final void onError(Throwable error) {
        this.hideLoading();
        ToastUtils.show(ErrorMessages.stringResForError(error));
    }

    @Override
    public final void onSuccess(Object response) {
        this.hideLoading();
        val$stateHolder.state = CollaboActiveViewerItem.State.INVITE;
        fragment.listModel.notifyDataSetChanged();
        if (fragment.listener != null) {
            fragment.listener.onInvitationCanceled(val$viewerId);
        }
    }
}
