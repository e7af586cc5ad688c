/*
 * Fills one row of a radio stream list from a MultiAudioStreamView and posts a click event on the
 * shared EventBus when the row is tapped. bind writes every view on each call, including hiding
 * unused ones, because RecyclerView reuses holders across rows. It sets the cover, host name,
 * viewer count, title, a type badge, gender, level, country flag and an animated live-mode badge.
 * In multi-audio mode it also shows the host avatar plus up to maxGuestCount guest avatars.
 * Animated badge drawables are handed to the shared apngManager through a listener.
 */
package com.linecorp.linecast.ui.home.radio

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.apng.core.ApngDrawable
import com.linecorp.linecast.AppResources.ViewIds
import com.linecorp.linecast.apiclient.p7model.MultiAudioStreamView
import com.linecorp.linecast.apiclient.p7model.P7Stream
import com.linecorp.linecast.apiclient.p7model.enums.Gender
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.apiclient.p7model.extension.setStreamTopicContent
import com.linecorp.linecast.level.LevelDisplayHelper
import com.linecorp.linecast.level.StreamerLevel
import com.linecorp.linecast.level.StreamerLevelViews
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.ui.common.UserInfoViews
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.linecast.ui.home.PanelFragment
import com.linecorp.linecast.util.CountFormatter
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.linecast.util.apnghelper.IApngPlayer
import com.linecorp.linecast.widget.CastImageView
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer
import org.greenrobot.eventbus.EventBus

/**
 * The marker pairs this item with the item_radio_normal layout and RadioNormalViewHolder, so the
 * holder given to bind is expected to be of that class.
 */
@RecyclerItemViewMarker(
        layoutId = R.layout.item_radio_normal,
        holderClass = RadioNormalItem.RadioNormalViewHolder::class
)
class RadioNormalItem(
        val streamView: MultiAudioStreamView,
        private val eventBus: EventBus,
        private val apngManager: RecyclerItemViewApngManager
) : ItemView<RecyclerView.ViewHolder> {

    /**
     * Posted on the EventBus by a row tap; bind fills talkType with logTag, not with the stream's
     * own talkType.
     */
    class RadioItemClickEvent(@JvmField val audioStream: MultiAudioStreamView, @JvmField val talkType: String)

    /**
     * A null holder is ignored, while a holder of any other class makes the cast below throw
     * ClassCastException.
     */
    override fun bind(holder: RecyclerView.ViewHolder?) {
        if (holder == null) return
        holder as RadioNormalViewHolder
        holder.itemView.setOnClickListener {
            eventBus.post(RadioItemClickEvent(streamView, logTag))
        }

        /**
         * The non-null assertions here and on streamer throw if the payload lacks the inner stream
         * or its streamer, so the list must only hold complete entries.
         */
        val stream = streamView.streamView!!

        ImageSize.CoverM.load(
                holder.itemView.findViewById<CastImageView>(ViewIds.radio_thumbnail),
                stream.coverImageUrl,
                false
        )
        val streamerName = holder.itemView.findViewById<TextView>(ViewIds.radio_host_name)
        streamerName.text = ViewLayoutUtils.wrapLtr(stream.streamer!!.name)

        val watchingNumber = holder.itemView.findViewById<TextView>(ViewIds.radio_watching_number)
        watchingNumber.text = CountFormatter.formatCount(stream.viewerCount)

        val streamTitle = holder.itemView.findViewById<TextView>(ViewIds.radio_title)
        streamTitle.text = stream.title

        val typeTextView = holder.itemView.findViewById<TextView>(ViewIds.radio_type_text)

        /**
         * Starts from the plain broadcast badge. An ongoing PK battle takes precedence over
         * debate, so a debate stream in a PK shows the battle badge.
         */
        var typeText: CharSequence = typeTextView.context.getText(R.string.liveglobal_homebroadcastbadge_desc_panel)
        var typeDrawable: Drawable? = typeTextView.context.resources.getDrawable(R.drawable.radio_item_purple_icon_panel)

        if (stream.ongoingPK) {
            typeDrawable = typeTextView.context.resources.getDrawable(R.drawable.search_streams_icn_pk)
            typeText = typeTextView.context.resources.getString(R.string.liveglobal_home_tab_battles)
        } else if (stream.talkType == PanelFragment.PanelTab.DEBATE.name) {
            typeText = typeTextView.context.getText(R.string.liveglobal_search_desc_debatebadge)
            typeDrawable = typeTextView.context.resources.getDrawable(R.drawable.radio_item_purple_icon_debate)
        }

        val p7stream = stream as P7Stream
        /**
         * Runs after the plain title is assigned, so anything it writes into streamTitle is what
         * the row shows.
         */
        p7stream.setStreamTopicContent(streamTitle, true)

        typeTextView.text = typeText

        /**
         * In right-to-left layouts the badge icon goes on the right of the text, and otherwise on
         * the left, so it always sits at the text's start.
         */
        if (ViewLayoutUtils.isViewRtl(typeTextView)) {
            typeTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, typeDrawable, null)
        } else {
            typeTextView.setCompoundDrawablesWithIntrinsicBounds(typeDrawable, null, null, null)
        }

        /**
         * NONE maps to 0, which the check below treats as "no icon" and hides the view rather than
         * leaving a recycled row's icon visible.
         */
        @DrawableRes val genderDrawableId = when (stream.streamer!!.gender!!) {
            Gender.MALE -> R.drawable.icon_radio_gender_male_l
            Gender.FEMALE -> R.drawable.icon_radio_gender_female_l
            Gender.NONE -> 0
        }
        val genderIconView = holder.itemView.findViewById<AppCompatImageView>(ViewIds.radio_host_gender_icon)
        if (genderDrawableId > 0) {
            genderIconView.visibility = View.VISIBLE
            genderIconView.setImageResource(genderDrawableId)
        } else {
            genderIconView.visibility = View.GONE
        }

        val streamerLevel = stream.streamer!!.streamerLevel

        val levelIconView = holder.itemView.findViewById<AppCompatImageView>(ViewIds.radio_host_level_icon)
        /**
         * With levelThreshold 1, a non-celebrity at level 0 has no icon, and a level 3 streamer
         * shows level 3. A celebrity always shows an icon, drawn with CELEB.maxLevel in place of
         * their own level. A threshold of 0 hides the icon for everyone.
         */
        if (levelThreshold == 0 || (streamerLevel < levelThreshold && !stream.streamer!!.isCelebrity)) {
            levelIconView.visibility = View.GONE
        } else {
            levelIconView.visibility = View.VISIBLE
            val level = if (stream.streamer!!.isCelebrity) StreamerLevel.CELEB.maxLevel else streamerLevel
            levelIconView.setImageResource(LevelDisplayHelper.getStreamerLevel(level).listIconRes)
        }

        UserInfoViews.Helpers.bindFlag(
                holder.itemView.findViewById<ImageView>(ViewIds.radio_host_country_icon),
                null,
                stream.streamer!!.country
        )

        /**
         * The listener registers an ApngDrawable with apngManager once it loads, and unregisters a
         * frame that is an ApngDrawable.
         */
        StreamerLevelViews.showLiveModeBadge(
                holder.itemView.findViewById<AppCompatImageView>(ViewIds.radio_watching_icon),
                stream.liveMode,
                apngManager,
                object : IApngPlayer.NoOpApngAnimationListener() {
                    override fun onLoaded(animatable: Drawable) {
                        if (animatable is ApngDrawable) {
                            apngManager.register(animatable)
                        }
                    }

                    override fun onFrame(frame: Drawable) {
                        if (frame is ApngDrawable) {
                            apngManager.unregister(frame)
                        }
                    }
                }
        )

        /**
         * The host occupies slot 0 and guests fill slots 1 to 3 of the guest layout.
         */
        if (stream.liveMode == LiveMode.MULTI_AUDIO) {

            val guestLayout = holder.itemView.findViewById<RelativeLayout>(ViewIds.guest_image_layout)

            guestLayout.visibility = View.VISIBLE
            val profileImageHost = holder.itemView.findViewById<ImageView>(ViewIds.guest_image_0)
            profileImageHost.visibility = View.VISIBLE
            ImageSize.ProfileS.load(
                    holder.itemView.findViewById<ImageView>(ViewIds.guest_image_0),
                    stream.streamer!!.profileImageUrl,
                    false
            )
            when (stream.streamer!!.gender!!) {
                Gender.MALE -> {
                    val gender = holder.itemView.findViewById<ImageView>(ViewIds.guest_image_gender_0)
                    gender.setImageResource(R.drawable.icon_radio_gender_male_s)
                    gender.visibility = View.VISIBLE
                }
                Gender.FEMALE -> {
                    val gender = holder.itemView.findViewById<ImageView>(ViewIds.guest_image_gender_0)
                    gender.setImageResource(R.drawable.icon_radio_gender_female_s)
                    gender.visibility = View.VISIBLE
                }
                Gender.NONE -> {
                    val gender = holder.itemView.findViewById<ImageView>(ViewIds.guest_image_gender_0)
                    gender.visibility = View.GONE
                }
            }

            // Guest slots are hidden first so a recycled holder keeps no avatars from a previous
            // row; the loop then reveals only the slots it fills.
            holder.itemView.findViewById<ImageView>(ViewIds.guest_image_1).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(ViewIds.guest_image_2).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(ViewIds.guest_image_3).visibility = View.GONE

            holder.itemView.findViewById<ImageView>(ViewIds.guest_image_gender_1).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(ViewIds.guest_image_gender_2).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(ViewIds.guest_image_gender_3).visibility = View.GONE

            val guestStreamerViews = streamView.guestStreamerView
            if (guestStreamerViews != null && guestStreamerViews.isNotEmpty()) {
                // Caps the guests drawn at maxGuestCount. For example, five guests give indices 0
                // to 2, filling guest_image_1 through guest_image_3, and the rest are not shown.
                for (i in 0 until Math.min(guestStreamerViews.size, maxGuestCount)) {

                    // guest views 1..n are resolved by their resource names
                    val idIndex = i + 1

                    // Builds the resource name from the prefix and idIndex, such as
                    // "guest_image_2", and resolves it to an id at run time.
                    val guestResId = holder.itemView.context.resources.getIdentifier(guestImagePrefix + idIndex, "id", holder.itemView.context.packageName)

                    val guestGenderResId = holder.itemView.context.resources.getIdentifier(guestGenderImagePrefix + idIndex, "id", holder.itemView.context.packageName)

                    // A null entry is skipped, so its slot stays hidden from the reset above, and
                    // later guests still use their own index.
                    val guestStreamerView = guestStreamerViews[i] ?: continue

                    val guestImage = holder.itemView.findViewById<ImageView>(guestResId)
                    if (guestImage != null) {
                        guestImage.visibility = View.VISIBLE
                        ImageSize.ProfileS.load(guestImage, guestStreamerView.profileImageUrl, false)
                    }

                    // Only the small gender icon is set per guest; the guest's profile image was
                    // loaded just above.
                    val guestGender = holder.itemView.findViewById<ImageView>(guestGenderResId)
                    if (guestGender != null) {
                        when (guestStreamerView.gender!!) {
                            Gender.MALE -> {
                                guestGender.setImageResource(R.drawable.icon_radio_gender_male_s)
                                guestGender.visibility = View.VISIBLE
                            }
                            Gender.FEMALE -> {
                                guestGender.setImageResource(R.drawable.icon_radio_gender_female_s)
                                guestGender.visibility = View.VISIBLE
                            }
                            Gender.NONE -> guestGender.visibility = View.GONE
                        }
                    } else {
                        // Reached when the gender view is not found; the guest's image is hidden
                        // as well, so a slot shows only when both of its views exist.
                        holder.itemView.findViewById<ImageView>(guestResId)?.visibility = View.GONE
                        holder.itemView.findViewById<ImageView>(guestGenderResId)?.visibility = View.GONE
                    }
                }
            }


        } else {
            // Any mode other than MULTI_AUDIO hides the whole guest layout, covering rows recycled
            // from a multi-audio entry.
            holder.itemView.findViewById<RelativeLayout>(ViewIds.guest_image_layout).visibility = View.GONE
        }


    }

    /**
     * Equals the three guest slots (guest_image_1 to guest_image_3) addressed by name in bind.
     */
    private val maxGuestCount = 3

    /**
     * A fixed string literal sent as the talkType of every click event.
     */
    private val logTag = "RadioNormalItem::class.java"

    /**
     * Joined with an index from 1 to maxGuestCount to form the guest view id names looked up with
     * getIdentifier.
     */
    private val guestImagePrefix = "guest_image_"
    private val guestGenderImagePrefix = "guest_image_gender_"

    /**
     * Minimum streamer level that shows a level icon for non-celebrities; 0 turns the icon off for
     * everyone.
     */
    private val levelThreshold = 1

    /**
     * Exposes itemView as containerView for LayoutContainer; bind still finds each view by id.
     */
    class RadioNormalViewHolder(view: View) : RecyclerView.ViewHolder(view), LayoutContainer {
        override val containerView: View
            get() = itemView
    }

}
