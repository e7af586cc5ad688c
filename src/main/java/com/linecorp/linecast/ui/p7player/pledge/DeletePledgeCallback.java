/*
 * Handles the delete-pledge response: success removes the item's row from the fragment's list and
 * refreshes its empty state, and an error shows a message mapped from the exception.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback2;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.listing.ItemList;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeSelectionItem;

final class DeletePledgeCallback extends ApiCallback2<Object> {

    final DeletePledgeAction action;

    DeletePledgeCallback(DeletePledgeAction action, Fragment fragment) {
        super(fragment);
        this.action = action;
    }

    @Override
    public final void onSuccess(Object result) {
        final ItemList list = action.fragment.itemList;
        final PledgeSelectionItem item = action.item;

        // The position is looked up when the response arrives rather than stored earlier, because
        // expiry pruning or a new registration may shift rows while the request is pending.
        list.remove(list.items.indexOf(item));

        // This also re-posts the first remaining pledge, or null, as the current selection.
        action.fragment.updateEmptyState();
    }

    @Override
    protected final void onError(Throwable e) {
        DialogHelper.showMessage(ErrorMapper.messageForError(e));
    }
}
