/*
 * Binds one search result for a live stream into a recycled RecyclerView row: it fills the cover,
 * title, host name, viewer count, a live-type badge, host gender, country and level icons, an
 * animated live-mode badge, and a row of guest avatars. SearchLiveItemView holds the data and the
 * shared APNG manager, and SearchLiveViewHolder only wraps the inflated row. The annotation ties
 * the class to its layout and holder type. bind reads everything from searchCategoryStreamView's
 * streamView and guest list, and every shown-or-hidden view is set on each call so that values
 * from an earlier row do not carry over. Tapping a row posts StreamClickEvent on the event bus.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.apng.core.ApngDrawable
import com.linecorp.linecast.R.ViewIds
import com.linecorp.linecast.apiclient.p7model.P7Stream
import com.linecorp.linecast.apiclient.p7model.SearchCategoryStreamView
import com.linecorp.linecast.apiclient.p7model.StreamView
import com.linecorp.linecast.apiclient.p7model.enums.Gender
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioTalkType
import com.linecorp.linecast.apiclient.p7model.extension.setStreamTopicContent
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.level.LevelDisplayHelper
import com.linecorp.linecast.level.StreamerLevel
import com.linecorp.linecast.level.StreamerLevelViews
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.linecast.ui.countrypicker.Country
import com.linecorp.linecast.ui.home.PanelFragment.PanelTab
import com.linecorp.linecast.util.CountFormatter
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.linecast.util.apnghelper.IApngPlayer
import com.linecorp.linecast.widget.CastImageView
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus

@RecyclerItemViewMarker(
    layoutId = R.layout.item_search_rending_live,
    holderClass = SearchLiveItemView.SearchLiveViewHolder::class
)
/**
 * The row model that the listing adapter calls bind on; apngManager is shared with other rows and
 * receives the animated badge drawables created here.
 */
class SearchLiveItemView(
    val searchCategoryStreamView: SearchCategoryStreamView?,
    private val eventBus: EventBus?,
    private val apngManager: RecyclerItemViewApngManager
) : ItemView<RecyclerView.ViewHolder> {
    companion object

    private val BANNER_IMAGE_NAME = "live_banner.png"
    /**
     * Caps how many entries from guestStreamerView are drawn; slot 0 is always the host, so guests
     * fill slots 1 to 3.
     */
    private val MAX_GUEST_COUNT = 3
    private val TAG = "RadioNormalItem::class.java"
    /**
     * Joined with a 1-based index to look up view ids by resource name, for example "guest_image_"
     * + 2 gives guest_image_2.
     */
    private val GUEST_IMAGE_PREFIX = "guest_image_"
    private val GUEST_GENDER_IMAGE_PREFIX = "guest_image_gender_"
    /**
     * Compared against streamerLevel, so with the value 1 the level icon shows for any level of 1
     * or more, or for a celebrity.
     */
    private val STREAMER_LEVEL_THRESHOLD = 1

    /**
     * Posted on the event bus with the clicked stream, so a subscriber can open it.
     */
    class StreamClickEvent(val stream: StreamView)

    class SearchLiveViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Returns without touching the row when the holder is null or the row has no streamView.
     * Otherwise it requires a streamer with non-null gender and country, and a streamView that is
     * a P7Stream; the !! operators and the cast throw if these are missing.
     */
    override fun bind(holder: RecyclerView.ViewHolder?) {
        if (holder == null) return
        val stream = searchCategoryStreamView?.streamView ?: return
        /**
         * A null eventBus leaves a listener that does nothing.
         */
        holder.itemView.setOnClickListener {
            eventBus?.post(StreamClickEvent(stream))
        }
        ImageSize.CoverM.load(
            holder.itemView.findViewById<CastImageView>(ViewIds.item_thumbnail),
            stream.coverImageUrl, false
        )
        holder.itemView.findViewById<TextView>(ViewIds.item_title).text = stream.title
        holder.itemView.findViewById<TextView>(ViewIds.item_host_name).text = ViewLayoutUtils.wrapLtr(stream.streamer!!.name)
        holder.itemView.findViewById<TextView>(ViewIds.item_watching_number).text = CountFormatter.formatCount(stream.viewerCount)
        /**
         * Starts from the standard audio icon and text; the branches below may replace them before
         * they are applied to the badge.
         */
        var typeIcon = holder.itemView.findViewById<TextView>(ViewIds.item_type_text).context.resources.getDrawable(R.drawable.icon_radio_list_audio)
        var textId = R.string.liveglobal_guestcallsettings_desc_standard
        /**
         * Reset to visible because a recycled row may have hidden it for an earlier stream.
         */
        holder.itemView.findViewById<TextView>(ViewIds.item_type_text).visibility = View.VISIBLE
        /**
         * An ongoing PK battle overrides the live mode, so a PK multi-audio stream still gets the
         * battles badge.
         */
        if (stream.ongoingPK) {
            typeIcon = holder.itemView.findViewById<TextView>(ViewIds.item_type_text).context.resources.getDrawable(R.drawable.search_streams_icn_pk)
            textId = R.string.liveglobal_home_tab_battles
        } else {
            when (stream.liveMode) {
                // Plain audio, video and unset modes show no type badge.
                LiveMode.AUDIO, LiveMode.VIDEO, LiveMode.NULL -> holder.itemView.findViewById<TextView>(ViewIds.item_type_text).visibility = View.GONE
                LiveMode.MULTI_AUDIO -> {
                    // This equals call is case-sensitive, since ignoreCase is false. A DEBATE talk
                    // type gets the debate text, but the debate icon is swapped in only when
                    // talkType also matches PanelTab.DEBATE's name; otherwise the audio icon
                    // stays.
                    if (stream.talkType.equals(MultiAudioTalkType.DEBATE.name, false)) {
                        textId = R.string.liveglobal_search_desc_debatebadge
                        if (stream.talkType == PanelTab.DEBATE.name) {
                            typeIcon = holder.itemView.findViewById<TextView>(ViewIds.item_type_text).context.resources.getDrawable(R.drawable.radio_item_purple_icon_debate)
                        }
                    } else {
                        // Any other multi-audio talk type is shown as a panel.
                        textId = R.string.liveglobal_homebroadcastbadge_desc_panel
                        typeIcon = holder.itemView.findViewById<TextView>(ViewIds.item_type_text).context.resources.getDrawable(R.drawable.radio_item_purple_icon_panel)
                    }
                }
                else -> {}
            }
        }
        /**
         * The cast is needed because setStreamTopicContent is an extension on P7Stream; it writes
         * to the title view after the plain title has been set.
         */
        val pk7Stream = stream as P7Stream
        pk7Stream.setStreamTopicContent(holder.itemView.findViewById<TextView>(ViewIds.item_title), false)

        holder.itemView.findViewById<TextView>(ViewIds.item_type_text)
            .setText(textId)
        /**
         * The icon goes on the side where the text starts, so it is on the right in right-to-left
         * layouts and on the left otherwise.
         */
        if (ViewLayoutUtils.isViewRtl(holder.itemView.findViewById<TextView>(ViewIds.item_type_text))) {
            holder.itemView.findViewById<TextView>(ViewIds.item_type_text).setCompoundDrawablesWithIntrinsicBounds(null, null, typeIcon, null)
        } else {
            holder.itemView.findViewById<TextView>(ViewIds.item_type_text).setCompoundDrawablesWithIntrinsicBounds(typeIcon, null, null, null)
        }
        /**
         * NONE maps to 0, which the check below treats as "no icon" and hides the gender view.
         */
        val genderId = when (stream.streamer!!.gender!!) {
            Gender.FEMALE -> R.drawable.icon_radio_gender_female_l
            Gender.MALE -> R.drawable.icon_radio_gender_male_l
            Gender.NONE -> 0
        }
        if (genderId > 0) {
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.item_host_gender_icon).visibility = View.VISIBLE
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.item_host_gender_icon).setImageResource(genderId)
        } else {
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.item_host_gender_icon).visibility = View.GONE
        }
        /**
         * The flag is shown only when the privacy-policy setting is off and the country code is
         * non-empty; an empty code would otherwise reach Country.fromCode.
         */
        if (!GlobalConfigManager.getInstance().isUserPrivacyPolicyOn && stream.streamer!!.country!!.isNotEmpty()) {
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.item_host_country_icon).visibility = View.VISIBLE
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.item_host_country_icon)
                .setImageResource(Country.fromCode(stream.streamer!!.country!!).flag)
        } else {
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.item_host_country_icon).visibility = View.GONE
        }
        if (STREAMER_LEVEL_THRESHOLD != 0
            && (stream.streamer!!.streamerLevel >= STREAMER_LEVEL_THRESHOLD || stream.streamer!!.isCelebrity)
        ) {
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.item_host_level_icon).visibility = View.VISIBLE
            // Celebrities use the CELEB max level instead of their own level. For example, a
            // non-celebrity at level 0 gets no icon, while one at level 5 gets the icon for level
            // 5.
            val level = if (stream.streamer!!.isCelebrity) StreamerLevel.CELEB.maxLevel else stream.streamer!!.streamerLevel
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.item_host_level_icon).setImageResource(LevelDisplayHelper.getStreamerLevel(level).listIconRes)
        } else {
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.item_host_level_icon).visibility = View.GONE
        }
        /**
         * The listener registers each loaded APNG drawable with the shared manager and unregisters
         * the drawable passed to onFrame; drawables that are not ApngDrawable are ignored.
         */
        StreamerLevelViews.showLiveModeBadge(
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.item_watching_icon),
            stream.liveMode,
            apngManager,
            object : IApngPlayer.NoOpApngAnimationListener() {
                override fun onLoaded(drawable: Drawable) {
                    (drawable as? ApngDrawable)?.let { apngManager.register(it) }
                }

                override fun onFrame(frameDrawable: Drawable) {
                    (frameDrawable as? ApngDrawable)?.let { apngManager.unregister(it) }
                }
            }
        )
        /**
         * Hidden first so non-multi-audio rows never show guest avatars left over from a recycled
         * multi-audio row.
         */
        holder.itemView.findViewById<RelativeLayout>(ViewIds.guest_image_layout).visibility = View.GONE
        if (stream.liveMode == LiveMode.MULTI_AUDIO) {
            holder.itemView.findViewById<RelativeLayout>(ViewIds.guest_image_layout).visibility = View.VISIBLE
            // Slot 0 always shows the host's avatar and gender, whether or not there are guests.
            holder.itemView.findViewById<ImageView>(ViewIds.guest_image_0).visibility = View.VISIBLE
            ImageSize.ProfileS.load(
                holder.itemView.findViewById<ImageView>(ViewIds.guest_image_0),
                stream.streamer!!.profileImageUrl, false
            )
            when (stream.streamer!!.gender!!) {
                Gender.FEMALE -> {
                    holder.itemView.findViewById<ImageView>(ViewIds.guest_image_gender_0).setImageResource(R.drawable.icon_radio_gender_female_s)
                    holder.itemView.findViewById<ImageView>(ViewIds.guest_image_gender_0).visibility =
                        View.VISIBLE
                }
                Gender.MALE -> {
                    holder.itemView.findViewById<ImageView>(ViewIds.guest_image_gender_0).setImageResource(R.drawable.icon_radio_gender_male_s)
                    holder.itemView.findViewById<ImageView>(ViewIds.guest_image_gender_0).visibility =
                        View.VISIBLE
                }
                Gender.NONE -> holder.itemView.findViewById<ImageView>(ViewIds.guest_image_gender_0).visibility =
                    View.GONE
            }
            // All guest slots are cleared before the loop, so only slots for existing guests
            // become visible. For example, with two guests slots 1 and 2 are shown and slot 3
            // stays hidden.
            holder.itemView.findViewById<ImageView>(ViewIds.guest_image_1).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(ViewIds.guest_image_2).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(ViewIds.guest_image_3).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(ViewIds.guest_image_gender_1).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(ViewIds.guest_image_gender_2).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(ViewIds.guest_image_gender_3).visibility = View.GONE

            // Read from the wrapper rather than the stream; a null or empty list leaves only the
            // host slot visible.
            val guestList = searchCategoryStreamView?.guestStreamerView
            if (!guestList.isNullOrEmpty()) {
                // Guest slots 1..n are resolved by their resource names
                for (i in 0 until Math.min(guestList.size, MAX_GUEST_COUNT)) {
                    // Ids are found by name with i + 1, so guest index 0 lands in guest_image_1.
                    // getIdentifier gives 0 when no such id exists, and findViewById then returns
                    // null, so a missing slot is skipped.
                    val imageId = holder.itemView.context.resources.getIdentifier(
                        GUEST_IMAGE_PREFIX + (i + 1),
                        "id",
                        holder.itemView.context.packageName
                    )
                    val genderIconId = holder.itemView.context.resources.getIdentifier(
                        GUEST_GENDER_IMAGE_PREFIX + (i + 1),
                        "id",
                        holder.itemView.context.packageName
                    )
                    val guest = guestList[i]
                    // The avatar is loaded only when the slot view exists in this layout.
                    holder.itemView.findViewById<ImageView>(imageId)?.let {
                        it.visibility = View.VISIBLE
                        ImageSize.ProfileS.load(
                            it,
                            guest.profileImageUrl, false
                        )
                    }
                    // Each guest needs a non-null gender; NONE hides the small gender icon while
                    // the avatar stays visible.
                    holder.itemView.findViewById<ImageView>(genderIconId)?.let {
                        when (guest.gender!!) {
                            Gender.FEMALE -> {
                                it.setImageResource(R.drawable.icon_radio_gender_female_s)
                                it.visibility =
                                    View.VISIBLE
                            }
                            Gender.MALE -> {
                                it.setImageResource(R.drawable.icon_radio_gender_male_s)
                                it.visibility =
                                    View.VISIBLE
                            }
                            Gender.NONE ->                                 it.visibility =
                                View.GONE
                        }
                    } ?: run {
                        // Runs only when the gender icon view is missing; the guest's avatar in
                        // that slot is then hidden too.
                        holder.itemView.findViewById<ImageView>(imageId)?.let {
                            it.visibility = View.GONE
                        }
                        holder.itemView.findViewById<ImageView>(genderIconId)?.let {
                            it.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }
}
