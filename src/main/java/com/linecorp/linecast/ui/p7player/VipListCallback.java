/*
 * Handles the result of a VIP user info request. On success it hides loading and, if a result is
 * present and the fragment is alive, swaps a VipUserListFragment into the VIP list container. On
 * error it hides loading and shows a message for the error.
 */
package com.linecorp.linecast.ui.p7player;

import com.linecorp.linecast.ui.p7player.guestcall.GuestCallFragment;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.VIPUserInfoView;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.vip.VipUserListFragment;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.live.R;

import java.util.ArrayList;

import rx.SingleSubscriber;

final class VipListCallback extends SingleSubscriber {
    final boolean isArchived;
    final ArrayList list;
    final PlayerFragment fragment;

    VipListCallback(PlayerFragment fragment, ArrayList list, boolean isArchived) {
        this.fragment = fragment;
        this.list = list;
        this.isArchived = isArchived;
    }

    @Override
    public final void onSuccess(Object o) {
        ResultContainer resultcontainer = (ResultContainer) o;
        fragment.isGiftShown = false;
        if (resultcontainer.getResult() != null && ComponentUtils.isFragmentAlive(fragment)) {
            // The "^ true" flags are negations: isArchived is passed inverted, and the last flag
            // is true only when neither isOnAir() nor a guest call holds.
            // commitAllowingStateLoss lets the swap proceed even after state is saved.
            fragment.getChildFragmentManager().beginTransaction().replace(R.id.vip_list_container, VipUserListFragment.newInstance(list, (VIPUserInfoView) resultcontainer.getResult(), fragment.downloadBasePath, isArchived ^ true, (fragment.isOnAir() || GuestCallFragment.findGuestCall(fragment) != null) ^ true)).commitAllowingStateLoss();
        }
    }

    @Override
    public final void onError(Throwable throwable) {
        fragment.isGiftShown = false;
        DialogHelper.showMessage(ErrorMessages.stringResForError(throwable));
    }
}
