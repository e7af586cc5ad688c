/*
 * Handles the VIP user list request. Success and error both clear the activity's isCollapsed flag;
 * an error shows the mapped message as a toast, and a non-null result in a still usable activity
 * replaces the VIP list container with a new list fragment.
 */
package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.VIPUserInfoView;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.vip.VipUserListFragment;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.live.R;
import rx.SingleSubscriber;

final class VipActiveUserListCallback extends SingleSubscriber<ResultContainer<VIPUserInfoView>> {
	final BroadCastingMainActivity activity;
	VipActiveUserListCallback(BroadCastingMainActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onSuccess(ResultContainer<VIPUserInfoView> result) {
		activity.isCollapsed = false;
		if (result.getResult() == null || !FragmentUtils.isActivityAvailable(activity)) {
			return;
		}
		// The path falls back to an empty string when the controller or its play info is missing.
		String downloadBasePath = (activity.broadcastController != null && activity.broadcastController.getPlayInfo() != null) ? activity.broadcastController.getPlayInfo().getDownloadBasePath() : "";
		// The list is built from the chat's VIP users found from time 0 plus the result;
		// commitAllowingStateLoss lets the replace go through even after the activity has saved
		// its state.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.vip_list_container, VipUserListFragment.newInstance(activity.chatUiHelper.findVipUsersViaTime(0L), result.getResult(), downloadBasePath, false, false)).commitAllowingStateLoss();
	}

	@Override
	public final void onError(Throwable e) {
		activity.isCollapsed = false;
		UiUtil.showToastResource(ErrorMapper.messageForError(e));
	}
}
