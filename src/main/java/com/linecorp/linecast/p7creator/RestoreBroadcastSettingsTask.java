/*
 * Reapplies the saved broadcast settings: the mute state on the status fragment, then the filter
 * and sticker ids on the filter fragment.
 */
package com.linecorp.linecast.p7creator;

final class RestoreBroadcastSettingsTask implements Runnable {
	final BroadCastingMainActivity activity;
	RestoreBroadcastSettingsTask(BroadCastingMainActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		activity.statusFragment.setMuted(activity.broadcastSettings.soundMuted);
		activity.filterStickerFragment.selectFilter(activity.broadcastSettings.filterId);
		activity.filterStickerFragment.selectSticker(activity.broadcastSettings.stickerId);
	}
}
