/*
 * Lays out the multi-guest seats for one seat type and forwards role flags, talk info and gift
 * effects to the slot views. setSeatType swaps the whole slot layout, then gives every new slot a
 * 1-based id along with the stored streamer flag and event bus, so state set earlier carries over.
 * Other calls act on all slots at once or find a single slot by its id. Every constructor builds
 * the SEAT_TYPE_1 layout at once, so slots is ready after construction.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.linecorp.linecast.AppResources
import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkInfoView
import com.linecorp.linecast.apiclient.p7model.SlotInfoView
import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioSeatType
import com.linecorp.linecast.logging.Logger
import com.linecorp.live.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

class MultiGuestSlotListView : FrameLayout {

    /**
     * Replaced on each seat type change; index i holds slotId i + 1.
     */
    lateinit var slots: List<MultiGuestSlotView>
    private var seatType: MultiAudioSeatType? = null
    private var streamer = false
    /**
     * Kept so that slots built by a later setSeatType also get the bus; get() yields null if the
     * bus was never set or has been collected.
     */
    private var eventBusRef: WeakReference<EventBus>? = null

    private fun initDefaultSeatType() = setSeatType(MultiAudioSeatType.SEAT_TYPE_1)

    constructor(context: Context) : super(context) {
        initDefaultSeatType()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initDefaultSeatType()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initDefaultSeatType()
    }

    private fun clearSlots() {
        // The constructor's first setSeatType runs before slots has been assigned.
        if (this::slots.isInitialized) {
            slots.forEach { slot -> slot.stopSpeaking(); slot.stopGiftReceiving() }
        }
    }

    fun getSlotSize(): Int = slots.size

    fun setSeatType(type: MultiAudioSeatType) {
        // seatType starts as null, so the constructor call always builds the layout; repeating the
        // current type keeps the existing slots.
        if (seatType == type) {
            return
        }

        seatType = type
        clearSlots()
        removeAllViews()

        val layout = when (type) {
            MultiAudioSeatType.SEAT_TYPE_2 -> R.layout.view_multi_guest_slot_list_h
            MultiAudioSeatType.SEAT_TYPE_3 -> R.layout.view_multi_guest_slot_list_o
            else -> R.layout.view_multi_guest_slot_list
        }

        // SEAT_TYPE_2 and SEAT_TYPE_3 use seven slots, and all other types use eight.
        val slotIds = when (type) {
            MultiAudioSeatType.SEAT_TYPE_2,
            MultiAudioSeatType.SEAT_TYPE_3 -> arrayOf(R.id.slot1, R.id.slot2, R.id.slot3, R.id.slot4, R.id.slot5, R.id.slot6, R.id.slot7)
            else -> arrayOf(R.id.slot1, R.id.slot2, R.id.slot3, R.id.slot4, R.id.slot5, R.id.slot6, R.id.slot7, R.id.slot8)
        }

        // The layout is attached to this view, so the returned view is this one and the lookups
        // below search its new children.
        val inflater = View.inflate(context, layout, this)

        slots = slotIds.map { id -> inflater.findViewById<MultiGuestSlotView>(id) }
        slots.forEachIndexed { i, slot ->
            slot.slotId = i + 1
            slot.setAsStreamer(streamer)
            slot.setEventBus(eventBusRef?.get())
        }
    }

    fun setEventBus(eventBus: EventBus) {
        eventBusRef = WeakReference(eventBus)

        slots.forEach { slot -> slot.setEventBus(eventBus) }
    }

    fun setAsStreamer(asStreamer: Boolean) {
        streamer = asStreamer
        slots.forEach { slot -> slot.setAsStreamer(asStreamer) }
    }

    fun setTalkInfoView(talkInfoView: MultiAudioTalkInfoView?) {
        slots.forEach { it.setTalkInfoView(talkInfoView) }
    }

    fun setAsAdmin(asAdmin: Boolean) {
        slots.forEach { slot -> slot.setAsAdmin(asAdmin) }
    }

    fun setAsGuest(asGuest: Boolean) {
        slots.forEach { slot -> slot.setAsGuest(asGuest) }
    }

    /**
     * 앞에서부터 count 개의 Slot만 보이게 하고 나머지는 숨긴다.
     */
    fun setSlotCount(count: Int) {
        // With eight slots and a count of 3, slots 0 to 2 are shown and slots 3 to 7 become
        // INVISIBLE, keeping their space; a count of 0 or less hides them all.
        slots.forEachIndexed { i, slot ->
            if (i < count) {
                slot.visibility = View.VISIBLE

            } else {
                slot.visibility = View.INVISIBLE

            }
        }
    }

    /**
     * An unknown slotId matches nothing and the call does nothing; the same holds for the lookups
     * below.
     */
    fun setSlotInfo(slotInfo: SlotInfoView) {
        slots
                .firstOrNull { slot -> slot.slotId == slotInfo.slotId }
                ?.setSlotInfo(slotInfo)
    }

    fun resetSlot(slotId: Int) {
        slots
                .firstOrNull { slot -> slot.slotId == slotId }
                ?.stopSpeaking()
    }

    /**
     * A slot that is already receiving is left alone, so repeated calls start no second effect;
     * the job runs in the caller's scope and is kept on the slot.
     */
    fun startGiftReceiving2(slotId: Int, scope: CoroutineScope) {
        slots
                .firstOrNull { slot -> slot.slotId == slotId }
                ?.let { slot ->
                    if (!slot.isGiftReceiving()) {
                        Logger.log("MultiGuestSlotView", "startGiftReceiving(${slot.slotId})")

                        val giftReceivingImage = slot.findViewById<View>(AppResources.ViewIds.giftReceivingImage) as ImageView
                        giftReceivingImage.visibility = View.VISIBLE

                        val giftEffectCoroutine = GiftEffectCoroutine(slot)
                        slot.giftJob = scope.launch(block = giftEffectCoroutine)
                    }
                }
    }

    fun clearSlot(slotId: Int) {
        slots
                .firstOrNull { slot -> slot.slotId == slotId }
                ?.stopGiftReceiving()
    }

    fun findSlotInfo(slotId: Int): MultiGuestSlotView.SlotInfo? =
            slots
                    .firstOrNull { slot -> slot.slotId == slotId }
                    ?.slotInfo
}
