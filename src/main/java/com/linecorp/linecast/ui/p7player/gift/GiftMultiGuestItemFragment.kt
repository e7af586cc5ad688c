/*
 * Shows the on-air members of a multi-guest audio session as a horizontal list of gift recipients
 * and keeps track of which one is selected. Callers push slot data through
 * setSelectedMultiAudioInfo or updateMultiAudioInfo. Three fields hold the shared state:
 * slotInfos, selectType and selectGuestMultiAudioId, and the adapter items are rebuilt from them
 * each time. Item taps arrive on a private EventBus that is registered from onCreateView until
 * onDestroyView; they change the selection, post analytics to the default bus and rebuild the
 * list. getSelectedUser and getSelectedMultiAudioIdList read the same state to report the current
 * recipient.
 */
package com.linecorp.linecast.ui.p7player.gift

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.AppResources.ViewIds
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.SlotInfoView
import com.linecorp.linecast.apiclient.p7model.UserView
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.p7creator.event.QueryItem
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.ListingAdapter2
import com.linecorp.linecast.ui.common.listing.itemview.GiftMultiguestItem
import com.linecorp.linecast.ui.common.listing.itemview.GiftMultiguestItem.GiftRole
import com.linecorp.linecast.ui.p7player.event.AnalyticsEvent
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GiftMultiGuestItemFragment : P7BaseFragment() {
    private val multiAudioAdapter = ListingAdapter2()
    private var selectGuestMultiAudioId: String? = null
    private var slotInfos: ArrayList<SlotInfoView>? = null
    /**
     * Each assignment resets selectType to the default but leaves selectGuestMultiAudioId
     * untouched, so setting streamerId after a selection has been pushed replaces the chosen role.
     */
    var streamerId: String? = null
        set(value) {
            field = value
            selectType = getDefaultSelectType()
        }

    /**
     * HOST means the streamer receives the gift; GUEST means the slot whose multiAudioId equals
     * selectGuestMultiAudioId receives it.
     */
    private var selectType = GiftRole.HOST

    private var uiEventBus: EventBus? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uiEventBus = EventBus()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        uiEventBus?.register(this)
        return inflater.inflate(R.layout.fragment_gift_guest_item, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindView()
    }

    private fun bindView() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        requireView().findViewById<RecyclerView>(ViewIds.multiAudioRecyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(ViewIds.multiAudioRecyclerView).adapter = multiAudioAdapter

        // Replays any slots that were stored before the view existed.
        updateMultiAudioInfo(slotInfos)
    }

    override fun onDestroyView() {
        uiEventBus?.unregister(this)
        super.onDestroyView()
    }

    fun setSelectedMultiAudioInfo(selectedMultiAudioId: String?, slotInfos: ArrayList<SlotInfoView>?) {
        Logger.d(TAG, "setSelectedMultiAudioInfo() selectedMultiAudioId=$selectedMultiAudioId")
        this@GiftMultiGuestItemFragment.slotInfos = slotInfos

        // Cleared up front, so an id that matches no slot leaves no guest selected.
        selectGuestMultiAudioId = null

        if (selectedMultiAudioId == null) {
            selectType = getDefaultSelectType()
            updateMultiAudioInfo(slotInfos)
            return
        }

        if (slotInfos != null) {
            for (slotInfo in slotInfos) {
                if (selectedMultiAudioId != slotInfo.multiAudioId) continue
                val userId = slotInfo.userView?.id ?: continue
                val isHost = userId == streamerId
                val isMe = LineCastApp.isCurrentUser(userId)

                // HOST is chosen when exactly one of isMe and isHost is true. A viewer picking the
                // streamer's slot (false, true), or a guest picking their own slot (true, false),
                // both end up on HOST. Another guest's slot (false, false) stores the guest id.
                // The streamer picking their own slot (true, true) gets GUEST with a null id,
                // which removedUnnecessarySelectMultiAudioId later fills in.
                if ((isMe && !isHost) || (!isMe && isHost)) {
                    selectType = GiftRole.HOST
                } else {
                    selectType = GiftRole.GUEST

                    if (!isMe) {
                        selectGuestMultiAudioId = selectedMultiAudioId
                    }
                }
                break
            }

            // Inside the null check, so a null list updates nothing beyond the stored field.
            updateMultiAudioInfo(slotInfos)
        }
    }

    /**
     * Returns the user of the first slot that fits the current role, or null if there are no slots
     * or none fits.
     */
    fun getSelectedUser(): UserView? {
        slotInfos?.forEach {
            val userId = it.userView?.id ?: return@forEach
            when (selectType) {
                GiftRole.HOST -> {
                    if (userId == streamerId) return it.userView

                }

                GiftRole.GUEST -> {
                    // Only the slot whose multiAudioId matches the selected guest id returns its
                    // user.
                    if (selectGuestMultiAudioId != null && it.multiAudioId == selectGuestMultiAudioId) return it.userView
                }

                else -> {

                }
            }
        }

        return null
    }

    /**
     * Returns at most one id. On the first slot that has both a multiAudioId and a user id, the
     * GUEST branch returns selectGuestMultiAudioId. The result is empty if no slot qualifies or
     * the guest id is null.
     */
    fun getSelectedMultiAudioIdList(): List<String> {
        Logger.d(TAG, "getSelectedMultiAudioIdList() selectGuestMultiAudioId=$selectGuestMultiAudioId, selectType=$selectType")

        val list = ArrayList<String>()

        slotInfos?.forEach {
            val multiAudioId = it.multiAudioId ?: return@forEach
            val userId = it.userView?.id ?: return@forEach

            when (selectType) {
                GiftRole.HOST -> {
                    if (userId == streamerId) {
                        list.add(multiAudioId)
                        return list
                    }

                }

                GiftRole.GUEST -> {
                    if (selectGuestMultiAudioId != null) {
                        list.add(selectGuestMultiAudioId!!)
                        return list
                    }
                }

                else -> {

                }
            }
        }

        return list
    }

    fun updateMultiAudioInfo(slotInfos: ArrayList<SlotInfoView>?) {
        Logger.d(TAG, "updateMultiAudioInfo() slotInfos=$slotInfos")

        // A null list keeps the slots from the previous call.
        if (slotInfos == null) return
        this.slotInfos = slotInfos
        // Before onCreate the slots are stored but no items are built; bindView rebuilds them
        // later.
        val uiEventBus = uiEventBus ?: return
        removedUnnecessarySelectMultiAudioId()

        val items = ArrayList<ItemView<*>>()

        // Only on-air slots that have a user are listed, and the current user's own slot is never
        // listed.
        slotInfos.forEach {
            if (!it.isOnAir) return@forEach
            val userId = it.userView?.id ?: return@forEach

            if (userId == streamerId) {
                if (!LineCastApp.isCurrentUser(userId)) {
                    items.add(GiftMultiguestItem(it, GiftRole.HOST, selectType == GiftRole.HOST, uiEventBus))
                }
            } else {
                when {
                    !LineCastApp.isCurrentUser(userId) -> items.add(GiftMultiguestItem(it, GiftRole.GUEST, selectType == GiftRole.GUEST && selectGuestMultiAudioId == it.multiAudioId, uiEventBus))
                }
            }
        }

        multiAudioAdapter.setItems(items)

        // The description is shown only when exactly one recipient is listed.
        requireView().findViewById<TextView>(ViewIds.descriptionView)?.visibility = if (items.size == 1) View.VISIBLE else View.GONE
    }

    /**
     * Drops a guest selection whose slot has vanished from slotInfos, resets the role and tells
     * the user with a toast.
     */
    private fun removedUnnecessarySelectMultiAudioId() {
        selectGuestMultiAudioId?.let { multiAudioId ->
            val containsMulti = slotInfos?.firstOrNull { it.multiAudioId == multiAudioId }

            if (containsMulti == null) {
                selectGuestMultiAudioId = null
                selectType = getDefaultSelectType()
                UiUtil.showToast(getString(R.string.liveglobal_audiopanelgift_toast_selectanothergiftrecipient))
            }
        }

        // When the current user is the streamer, the first slot held by a guest is filled in. The
        // id stays null if no slot is held by a guest.
        if (LineCastApp.isCurrentUser(streamerId)) {
            if (selectGuestMultiAudioId == null) {
                selectGuestMultiAudioId = slotInfos?.firstOrNull {
                    // Matches on slotPlayInfo's user rather than userView, so it skips empty slots
                    // and the streamer's slot.
                    !(it.isEmpty
                            || it.slotPlayInfo?.user?.id == streamerId)
                }?.multiAudioId
            }
        }
    }

    /**
     * A viewer who is the streamer starts on GUEST; everyone else, including a null streamerId,
     * starts on HOST.
     */
    private fun getDefaultSelectType(): GiftRole {
        if (LineCastApp.isCurrentUser(streamerId)) {
            return GiftRole.GUEST
        }

        return GiftRole.HOST
    }

    @Subscribe
    fun onGiftMultiGuestItemEvent(event: GiftMultiguestItem.GiftItemEvent) {
        // A tap on the host item clears the guest id.
        selectGuestMultiAudioId = if (event.type == GiftRole.GUEST) event.multiAudioId else null
        selectType = event.type
        // Slot 1 is reported as Receiver_Host; any other slot uses its number, so slot 3 gives
        // Receiver_3. Both events go to the default bus, not the private one.
        if(event.slotId == 1) {
            EventBus.getDefault().post(AnalyticsEvent("Gift_Click", "Receiver_Host", null))
            EventBus.getDefault().post(QueryItem("Gift_Click", "Receiver_Host", null))
        } else {
            EventBus.getDefault().post(AnalyticsEvent("Gift_Click", "Receiver_${event.slotId}", null))
            EventBus.getDefault().post(QueryItem("Gift_Click", "Receiver_${event.slotId}", null))
        }
        // Rebuilding the list moves the checked state to the tapped item.
        updateMultiAudioInfo(slotInfos)
    }

    companion object {
        const val TAG = "GiftMultiGuestItemFragment"
    }
}
