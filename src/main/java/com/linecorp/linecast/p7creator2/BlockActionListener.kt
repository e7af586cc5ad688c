/*
 * Reacts to block and unblock outcomes reported through BlockListManager.BlockListener by logging
 * each callback and showing a toast. Completed callbacks with a null container log and return
 * without a toast. A failed block is logged with no toast, while a failed unblock also shows a
 * message chosen by ErrorMapper.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.p7chat.BlockListManager
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.live.R

class BlockActionListener internal constructor() : BlockListManager.BlockListener {

    override fun onCompletedBlock(userId: String?, container: ResultContainer<*>?) {
        Logger.log(TAG, "blockListener:onCompletedBlock userId:$userId container:$container")
        if (container == null) return
        // Code 202 selects the already-blocked toast; every other code on a non-null container
        // shows the block-done toast.
        if (container.code == 202) {
            UiUtil.showToastResource(R.string.liveglobal_blockuser_toast_alreadyblocked)
        } else {
            UiUtil.showToastResource(R.string.player_block_done)
        }
    }

    override fun onFailedBlock(error: Throwable) {
        Logger.log(TAG, "blockListener:onFailedBlock error:$error")
    }

    override fun onCompletedUnBlock(userId: String?, container: ResultContainer<*>?) {
        Logger.log(TAG, "blockListener:onCompletedUnBlock userId:$userId container:$container")
        if (container == null) return
        UiUtil.showToastResource(R.string.linelivede_unblockuser_toast_unblocked)
    }

    override fun onFailedUnBlock(error: Throwable) {
        Logger.log(TAG, "blockListener:onFailedUnBlock error:$error")
        // The toast resource comes from ErrorMapper's mapping of the throwable.
        UiUtil.showToastResource(ErrorMapper.messageForError(error))
    }

    companion object {
        private const val TAG = "BroadCastingMainActivity"
    }
}
