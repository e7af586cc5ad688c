/*
 * Handles the outcome of deleting one pledge. On success it removes the matching row from the
 * fragment's adapter and, for an ongoing pledge, lowers the fragment's ongoing count, inserting
 * the empty placeholder when that count reaches zero. On either error path it shows a message
 * instead. Every path ends by clearing the fragment's isDeleting flag, which loadData checks
 * before loading.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeListEmptyItem;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeListHistoryItem;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeListOngoingItem;
import com.linecorp.live.R;

import java.util.ArrayList;

final class PledgeDeleteResultCallback extends LifecycleObservedApiSubscriber {
    final ConfirmPledgeDeleteAction action;

    PledgeDeleteResultCallback(ConfirmPledgeDeleteAction action, Fragment fragment) {
        super(fragment);
        this.action = action;
    }

    @Override
    public boolean onGenericError() {
        UiUtil.showInformWithCallbacks(this.getContext(),
                action.fragment.getString(R.string.liveglobal_missions_popupdesc_unabletodeletestreaming), (Runnable) null, (Runnable) null);
        // Clearing the flag lets list loading, blocked since the popup opened, run again.
        action.fragment.isDeleting = false;

        return true;
    }

    @Override
    public void handleUnhandledError(Throwable throwable) {
        UiUtil.showToastResource(ErrorMapper.messageForError(throwable));
        action.fragment.isDeleting = false;
    }

    @Override
    public void onResult(Object response) {
        boolean needsEmptyView = false;
        ArrayList<ItemView> items = action.fragment.adapter.items;
        int removalIndex = 0;
        boolean shouldRemove = false;
        // Scans rows in order and stops at the first ongoing or history row whose pledge id
        // matches; separators and the empty item are passed over, and if nothing matches no row is
        // removed.
        for (; removalIndex < items.size(); removalIndex++) {
            ItemView item = items.get(removalIndex);
            if (item instanceof PledgeListOngoingItem) {
                if (((PledgeListOngoingItem) item).pledgeInfo.getPledgeId() == action.pledge.getPledgeId()) {
                    action.fragment.adapter.removeItemAt(removalIndex);
                    shouldRemove = true;
                    break;
                }
            } else if (item instanceof PledgeListHistoryItem) {
                if (((PledgeListHistoryItem) item).pledgeInfo.getPledgeId() == action.pledge.getPledgeId()) {
                    action.fragment.adapter.removeItemAt(removalIndex);
                    shouldRemove = true;
                    break;
                }
            }
        }

        // History deletions leave the ongoing count alone; e.g. with one ongoing row left,
        // deleting it drops the count from 1 to 0 and the placeholder is inserted.
        if (action.ongoing && shouldRemove) {
            action.fragment.onGoingItemCount--;
            if (action.fragment.onGoingItemCount == 0) {
                needsEmptyView = true;
            }

            if (needsEmptyView) {
                // The placeholder offers the pledge menu only when the list is the viewer's own,
                // meaning no userId or the current user's id.
                boolean shouldShowPledgeMenu = action.fragment.userId == null || LineCastApp.isCurrentUser(action.fragment.userId);
                // the empty item goes right after the ongoing separator
                action.fragment.adapter.insertItem(1, new PledgeListEmptyItem(shouldShowPledgeMenu));
            }
        }

        action.fragment.isDeleting = false;
    }
}
