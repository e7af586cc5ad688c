/*
 * Lets the channel selection screen take clicks again by lifting its click block, and does nothing
 * when that fragment is absent.
 */
package com.linecorp.linecast.p7creator;

final class UnblockSelectChannelClickTask implements Runnable {
	final BroadCastingMainActivity activity;
	UnblockSelectChannelClickTask(BroadCastingMainActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		BroadCastingSelectChannelFragment fragment = activity.getSelectChannelFragment();
		if(fragment != null)
			fragment.requestBlockClick(false);
	}
}
