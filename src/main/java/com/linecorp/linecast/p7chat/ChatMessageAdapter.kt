/*
 * Feeds chat items to a RecyclerView and picks a view holder for each kind of message. Items sit
 * in a three-group list: prependItem writes to group 0, unsorted addItem calls write to group 1,
 * and sorted calls let rankingComparator choose the position. Each insert reports its position
 * through a notify call. When rankingProvider is set, addItem writes a rank into the payload
 * before inserting it. Each item's viewType drives onCreateViewHolder. onBindViewHolder then feeds
 * the item to the holder according to which interface the holder implements.
 */
package com.linecorp.linecast.p7chat

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.p7chat.event.ChatItem
import com.linecorp.linecast.p7chat.event.ChatItemComparator
import com.linecorp.linecast.p7chat.event.ChatItemDataError
import com.linecorp.linecast.p7chat.event.ChatItemDataPayload
import com.linecorp.linecast.p7chat.model.Payload
import com.linecorp.linecast.p7chat.model.PayloadType
import com.linecorp.linecast.p7chat.model.data.MessageData
import com.linecorp.linecast.p7chat.model.extension.userId
import com.linecorp.linecast.p7chat.viewholders.AdminBlockUserMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.AdminUnBlockUserMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.AssignStreamAdminMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.AwardedBestViewHolder
import com.linecorp.linecast.p7chat.viewholders.ChatActionHandler
import com.linecorp.linecast.p7chat.viewholders.ClickableViewHolder
import com.linecorp.linecast.p7chat.viewholders.ClosePollMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.DisconnectedLogViewHolder
import com.linecorp.linecast.p7chat.viewholders.EmptyViewHolder
import com.linecorp.linecast.p7chat.viewholders.EndGuestStreamMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.EntranceMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.FollowMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.GiftMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.GuideExtViewHolder
import com.linecorp.linecast.p7chat.viewholders.GuideFollowExtViewHolder
import com.linecorp.linecast.p7chat.viewholders.GuideMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.HeartMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.NewDebateViewHolder
import com.linecorp.linecast.p7chat.viewholders.OwnerMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.PayloadBinder
import com.linecorp.linecast.p7chat.viewholders.PkGameItemViewHolder
import com.linecorp.linecast.p7chat.viewholders.PkInfoViewHolder
import com.linecorp.linecast.p7chat.viewholders.PlainMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.PlainTextViewHolder
import com.linecorp.linecast.p7chat.viewholders.PledgeMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.PremiumGiftMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.RemoveStreamAdminMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.ScreenShareMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.SocialShareMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.StartGuestStreamMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.StreamerRankingEventResultMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.SystemMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.TextMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.TopOneActiveUserMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.UnSupportedMessageViewHolder
import com.linecorp.linecast.p7chat.viewholders.WarningMessageViewHolder
import com.linecorp.live.R
import java.lang.ref.WeakReference

class ChatMessageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Once itemCount reaches this size, addItem trims the head of the list before it inserts the
     * new item.
     */
    private val MAX_MESSAGE_COUNT = 5000
    /**
     * This is the size of the removed range that addItem reports to RecyclerView after a trim.
     */
    private val MAX_TRIM_COUNT = 1000
    /**
     * addItem uses this for sorted inserts, and setSortKey changes its minSentTime, so a new sort
     * key affects later sorted inserts.
     */
    private val rankingComparator = ChatItemComparator()

    companion object ChatMessageAdapterCompanion {
        // This is exposed as a static method for Java callers. It returns the ranking stored on
        // the payload, which addItem may have overwritten from rankingProvider.
        @JvmStatic
        fun rankingOf(payload: Payload<*>): Int {
            return payload.ranking
        }
    }

    /**
     * The list has three groups, addressed by index 0, 1 and 2 in prependItem, addItem,
     * clearTopItems and clearBottomItems. Positions passed to RecyclerView come from this list,
     * across all groups.
     */
    val items = GroupedList<ChatItem>(3)

    /**
     * When this is non-null, addItem requires every item to be a ChatItemDataPayload and stamps
     * the user's rank onto it.
     */
    internal var rankingProvider: ActiveViewerManager? = null
    /**
     * This is held weakly so the adapter does not keep the view alive. A cleared reference is
     * ignored in the same way as a null one.
     */
    var indicatorView: WeakReference<View>? = null
    /**
     * This is passed into the holders that take it, both at creation for the disconnected log and
     * at bind time for payload holders.
     */
    var itemClickListener: MessageClickListener? = null

    /**
     * This returns quietly when no indicator is set or when its view has already been collected.
     * Otherwise it sets the view to GONE, and each addItem call does this first.
     */
    internal fun hideIndicator() {
        val indicatorRef = indicatorView ?: return
        val view = indicatorRef.get()
        view?.visibility = View.GONE
    }

    fun prependItem(item: ChatItem) {
        // The item goes into group 0, and the position returned by the list is the one reported as
        // inserted.
        notifyItemInserted(items.addToGroup(0, item))
    }

    fun setSortKey(sortKey: Long?) {
        // A null key becomes Long.MIN_VALUE. For example, setSortKey(null) sets minSentTime to
        // -9223372036854775808.
        val minSentTime = sortKey ?: Long.MIN_VALUE
        rankingComparator.minSentTime = minSentTime
    }

    /**
     * Callers pass sorted=true to place the item by rankingComparator across the list, or false to
     * append it to the middle group. The item must be a ChatItemDataPayload whenever rankingProvider
     * is set, because the cast below would throw otherwise.
     */
    fun addItem(item: ChatItem, sorted: Boolean) {
        hideIndicator()
        val count = itemCount
        // Drop the oldest messages once the list grows too large
        if (count >= MAX_MESSAGE_COUNT) {
            // This asks removeHead to drop one unit from the head. The returned value is used as
            // the start of the range reported as removed.
            val counts = intArrayOf(1)
            val end = items.removeHead(counts)
            notifyItemRangeRemoved(end, MAX_TRIM_COUNT)
        }
        if (rankingProvider != null) {
            // This cast throws ClassCastException for any other ChatItem subtype while a provider
            // is set.
            val payloadItem = item as ChatItemDataPayload
            val userId = payloadItem.payload.userId
            // Payloads without a user id keep whatever ranking they already had.
            if (userId != null) {
                // The rank is written before insertion, so it is already on the payload when the
                // item is placed.
                payloadItem.payload.ranking = rankingProvider!!.getRank(userId)
            }
        }
        if (sorted) {
            val pos = items.insertSorted(item, rankingComparator)
            notifyItemInserted(pos)
        } else {
            val pos = items.addToGroup(1, item)
            notifyItemInserted(pos)
        }
    }

    fun clearTopItems() {
        // Empties group 0, the group that prependItem fills.
        items.clearGroup(0)
    }

    fun clearBottomItems() {
        // Empties group 2, the last of the three groups.
        items.clearGroup(2)
    }

    override fun getItemViewType(position: Int): Int {
        // The value returned here comes back as viewType in onCreateViewHolder, so every item's
        // viewType must match one of the branches there.
        return items.getItem(position).viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Fixed codes 1001 to 1003 sit alongside PayloadType ordinals in one switch. Some layouts
        // are shared: multi_audio serves both TextMessageViewHolder and PlainTextViewHolder, and
        // the debate layout serves both NewDebateViewHolder and AwardedBestViewHolder.
        when (viewType) {
            // disconnected log
            1001 -> return DisconnectedLogViewHolder.create(parent, itemClickListener)
            // system message
            1002 -> return SystemMessageViewHolder.create(parent)
            // guide message
            1003 -> return GuideMessageViewHolder.create(parent)
            PayloadType.MESSAGE.ordinal -> return PlainMessageViewHolder.create(parent)
            PayloadType.OWNER_MESSAGE.ordinal -> return OwnerMessageViewHolder.create(parent)
            PayloadType.WARNING.ordinal -> return WarningMessageViewHolder.create(parent)
            PayloadType.GIFT_MESSAGE.ordinal -> return GiftMessageViewHolder.create(parent)
            PayloadType.premiumGiftMessage.ordinal -> return PremiumGiftMessageViewHolder.create(parent)
            PayloadType.LOVE.ordinal -> return HeartMessageViewHolder.create(parent)
            PayloadType.FOLLOW_START.ordinal -> return FollowMessageViewHolder.create(parent)
            PayloadType.SOCIAL_SHARE.ordinal -> return SocialShareMessageViewHolder.create(parent)
            PayloadType.SCREEN_CAPTURE.ordinal -> return ScreenShareMessageViewHolder.create(parent)
            PayloadType.startGuestStream.ordinal -> return StartGuestStreamMessageViewHolder.create(parent)
            PayloadType.endGuestStream.ordinal -> return EndGuestStreamMessageViewHolder.create(parent)
            PayloadType.topOneActiveUser.ordinal -> return TopOneActiveUserMessageViewHolder.create(parent)
            PayloadType.closePoll.ordinal -> return ClosePollMessageViewHolder.create(parent)
            PayloadType.UNSUPPORTED_MESSAGE.ordinal -> return UnSupportedMessageViewHolder.create(parent)
            PayloadType.pledgeInformation.ordinal -> return PledgeMessageViewHolder.create(parent)
            PayloadType.applyPKGameItem.ordinal -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_pk_item, parent, false)
                return PkGameItemViewHolder.create(v)
            }
            PayloadType.pkClientInformation.ordinal -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_message_pk, parent, false)
                return PkInfoViewHolder.create(v)
            }
            PayloadType.changeMultiAudioSlotMode.ordinal -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_message_multi_audio, parent, false)
                return TextMessageViewHolder.create(v)
            }
            PayloadType.changeMultiAudioTalkType.ordinal -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_message_multi_audio_change_talk_type, parent, false)
                return EmptyViewHolder.create(v)
            }
            PayloadType.createDebatePoll.ordinal -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_message_multi_audio_debate, parent, false)
                return NewDebateViewHolder.create(v)
            }
            PayloadType.closeDebatePoll.ordinal -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_message_multi_audio_debate_close, parent, false)
                return ClickableViewHolder.create(v)
            }
            PayloadType.changeBestSpeaker.ordinal -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_message_multi_audio_debate, parent, false)
                return AwardedBestViewHolder.create(v)
            }
            PayloadType.kickoutMultiAudio.ordinal -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_message_multi_audio, parent, false)
                return PlainTextViewHolder.create(v)
            }
            PayloadType.streamerRankingEventResult.ordinal -> return StreamerRankingEventResultMessageViewHolder.create(parent)
            PayloadType.assignStreamAdminBroadcast.ordinal -> return AssignStreamAdminMessageViewHolder.create(parent)
            PayloadType.removeStreamAdmin.ordinal -> return RemoveStreamAdminMessageViewHolder.create(parent)
            PayloadType.streamAdminBlockUser.ordinal -> {
                return AdminBlockUserMessageViewHolder.create(parent)
            }
            PayloadType.streamAdminUnBlockUser.ordinal -> {
                return AdminUnBlockUserMessageViewHolder.create(parent)
            }

            PayloadType.voiceEffect.ordinal -> {
                // Voice effect messages reuse the same holder as the fixed guide message type
                // 1003.
                return GuideMessageViewHolder.create(parent)
            }

            PayloadType.entrance.ordinal -> {
                return EntranceMessageViewHolder.create(parent)
            }

            PayloadType.FollowGuideChat.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_message_guide_follow_ext, parent, false)
                return GuideFollowExtViewHolder.create(view)
            }

            PayloadType.GuestCallGuideChat.ordinal -> {
                // The guest call, gift and PK guide chats all create the same GuideExtViewHolder
                // from the parent.
                return GuideExtViewHolder.create(parent)
            }

            PayloadType.GiftGuideChat.ordinal -> {
                return GuideExtViewHolder.create(parent)
            }

            PayloadType.PkGuideChat.ordinal -> {
                return GuideExtViewHolder.create(parent)
            }

            else -> {
                // Any view type not listed here, including a new PayloadType value, makes
                // RecyclerView fail at holder creation.
                throw RuntimeException("not support this type")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items.getItem(position)
        val viewType = item.viewType
        // The disconnected log is checked by view type first. Its item is a ChatItemDataError rather
        // than a payload.
        if (viewType == 1001) {
            (holder as DisconnectedLogViewHolder).bind((item as ChatItemDataError).errorType)
        } else if (holder is ChatActionHandler) {
            // The checks run in order, so a holder that is a ChatActionHandler is handed the whole
            // item and none of the later branches run for it.
            holder.onAction(item)
        } else if (holder is TopOneActiveUserMessageViewHolder) {
            if (item is ChatItemDataPayload) {
                // This casts the data as nullable, so a missing data object gives a score of 0.
                // Data of any other type makes the cast throw.
                val data = item.payload.data as MessageData?
                val score = data?.score ?: 0L
                holder.bind(item.payload, itemClickListener, score)
            }
        } else if (holder is PayloadBinder) {
            // PayloadBinder holders require a ChatItemDataPayload item. Any other item type makes
            // this cast throw.
            holder.bind((item as ChatItemDataPayload).payload, itemClickListener)
        } else {
            // A holder that matches no branch is left unbound, and only its view type is logged.
            Logger.log("onBindViewHolder: viewType=$viewType")
        }
    }

    override fun getItemCount(): Int {
        // The count spans all three groups, which is why addItem compares it against
        // MAX_MESSAGE_COUNT.
        return items.totalCount
    }

    /**
     * This is a callable predicate that can be passed wherever a (ChatItem) -> Boolean is
     * expected, for example to filter items by author.
     */
    internal class UserIdFilter(private val userId: String?) : (ChatItem) -> Boolean {
        override fun invoke(item: ChatItem): Boolean {
            var result = false
            if (item is ChatItemDataPayload) {
                val id = item.payload.userId
                // The check is true only for a payload item whose user id is non-empty and equal
                // to the filter's id. A filter built with null or "" therefore never matches,
                // because an empty id is rejected first and a non-empty id cannot equal either
                // value.
                result = !TextUtils.isEmpty(id) && id == userId
            }
            return result
        }
    }
}
