package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SlotStatusView
import com.linecorp.linecast.apiservice.MultiAudioRequests
import com.linecorp.linecast.apiservice.RelayPoller

/**
 * Polls the stream status of multi-guest slots, one poller per slot id, each at the period the
 * server's last answer asks for, and hands every answer or error to the listener.
 */
class SlotStatusManager {

    interface Listener {
        fun onSlotStatusChecked(slotId: Int, slotStatus: SlotStatusView?, error: Throwable?)
    }

    var listener: Listener? = null

    private val pollers = HashMap<Int, RelayPoller<SlotStatusView>>()

    /** Does nothing while the slot is already polled. */
    fun startSlot(slotId: Int, multiAudioId: String) {
        if (isRunning(slotId)) {
            return
        }
        val poller = RelayPoller<SlotStatusView>(
            { id, callback -> MultiAudioRequests.getSlotStatus2(id, callback) },
            { view -> view.retryPeriodSec * 1000L },
            multiAudioId
        )
        poller.setListener(object : RelayPoller.PollListener<SlotStatusView> {
            override fun onSuccess(container: ResultContainer<SlotStatusView>) {
                listener?.onSlotStatusChecked(slotId, container.result, null)
            }

            override fun onError(e: Throwable) {
                listener?.onSlotStatusChecked(slotId, null, e)
            }
        })
        pollers[slotId] = poller
        poller.start()
    }

    fun stopSlot(slotId: Int) {
        pollers.remove(slotId)?.stop()
    }

    fun stopAll() {
        pollers.values.forEach { it.stop() }
        pollers.clear()
    }

    fun isRunning(slotId: Int): Boolean = pollers[slotId]?.isRunning == true
}
