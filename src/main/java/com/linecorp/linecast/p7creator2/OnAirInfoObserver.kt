/*
 * Applies each on-air info update to the broadcasting activity: level-up toasts, the stored
 * streamer level, ranking users, poll statistics, icons, the PK game and multi-guest slots.
 */
package com.linecorp.linecast.p7creator2

import androidx.lifecycle.Observer
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView
import com.linecorp.linecast.level.LevelUpManager

class OnAirInfoObserver(private val activity: BroadCastingMainActivity2) : Observer<Any?> {
    override fun onChanged(message: Any?) {
        activity.run {
            // The cast is non-null, so a null or a value of another type throws.
            val info = message as OnAirInfoView
            LevelUpManager.getInstance()
            LevelUpManager.toastPendingStreamerLevelUp(activity)
            // Because of the safe calls, the level is not stored when any link of the play-info
            // chain is null.
            this.viewModel.streamerPlayInfo?.stream?.streamer?.streamerLevel=info.streamerLevel
            // A profile sync is sent through chat only when a pending viewer level-up was actually
            // shown.
            if (LevelUpManager.getInstance().showPendingViewerLevelUp(this)) {
                chatFragment.sendSyncProfile()
            }

            updateRankingUsers(info.viewers)
            updateStatistics(info.pollId, info.pollCreatedTime, info.pollCreatedTime)
            updatePnrIcons(info, null)
            updatePkGame(info.pkMatchId,streamIdString)

            // The slot and talk-state updates are each skipped when the info carries no such data.
            info.slotTinyInfos?.run { multiGuestFragment.updateSlotInfos(this) }
            info.talkStat?.run { multiGuestFragment.updateDebateTalkState(this) }
        }
    }
}
