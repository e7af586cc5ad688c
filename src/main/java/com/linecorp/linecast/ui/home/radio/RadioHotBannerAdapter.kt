/*
 * Shows a RecyclerView row holding a looping, swipeable banner of radio streams, one page per
 * MultiAudioStreamView. The outer adapter plays two roles. As the row's ItemView, it attaches a
 * RecyclePagerAdapter and a page indicator to the row's holder on bind. As that pager adapter's
 * HolderFactory, it inflates one RadioHotItemViewHolder per page. Each page holder fills the
 * thumbnail, title, host, viewer count, type badge, gender, level, country and live-mode views
 * from the stream. For multi-audio streams it also shows the host plus up to three guests, and
 * taps on a page are posted to the shared EventBus unless the pager is mid-scroll.
 */
package com.linecorp.linecast.ui.home.radio

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.apng.core.ApngDrawable
import com.imbryk.viewPager.LoopViewPager
import com.linecorp.linecast.ViewIds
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
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter
import com.linecorp.linecast.ui.home.PanelFragment
import com.linecorp.linecast.util.CountFormatter
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.linecast.util.apnghelper.IApngPlayer
import com.linecorp.linecast.util.image.ImageLoader
import com.linecorp.linecast.widget.AnimatedLoopViewPager
import com.linecorp.live.R
import com.viewpagerindicator.IconPageIndicator
import kotlinx.android.extensions.LayoutContainer
import org.greenrobot.eventbus.EventBus

/**
 * The marker ties this item to the item_radio_hot_banner layout and names RadioHotBannerViewHolder
 * as the holder class that bind receives.
 */
@RecyclerItemViewMarker(layoutId = R.layout.item_radio_hot_banner, holderClass = RadioHotBannerAdapter.RadioHotBannerViewHolder::class)
class RadioHotBannerAdapter(
        list: List<MultiAudioStreamView>,
        private val eventBus: EventBus,
        private val apngManager: RecyclerItemViewApngManager
) : ItemView<RecyclerView.ViewHolder>, RecyclePagerAdapter.HolderFactory<MultiAudioStreamView> {

    /**
     * Built once per adapter instance from the constructor list, so every bind attaches this same
     * pager adapter. Passing this as the factory routes page creation to create below.
     */
    private val pagerAdapter: RecyclePagerAdapter<MultiAudioStreamView> =
            RecyclePagerAdapter<MultiAudioStreamView>(this, R.drawable.circle_indicator_large_margin).apply {
                setItems(list)
            }

    /**
     * The cast is to a nullable type, so a null holder makes the whole bind a no-op, while a
     * holder of another type fails the cast.
     */
    override fun bind(holder: RecyclerView.ViewHolder) {
        (holder as RadioHotBannerViewHolder?)?.apply {
            pager.adapter = pagerAdapter
            // An empty list hides the pager entirely.
            pager.isGone = pagerAdapter.count <= 0
            pagerIndicator.setViewPager(pager)
            // Dots appear only with two or more pages; a single page shows no indicator.
            pagerIndicator.isVisible = pagerAdapter.count > 1
            // Mirrors the indicator horizontally for right-to-left layouts. scaleX is set back to
            // 1 otherwise, because a reused holder may still be mirrored from an earlier bind.
            if (ViewLayoutUtils.isViewRtl(pagerIndicator)) {
                pagerIndicator.scaleX = -1f
            } else {
                pagerIndicator.scaleX = 1f
            }
            // Runs after the adapter is attached and the pager is linked, so the indicator
            // reflects the current page count.
            pagerIndicator.notifyDataSetChanged()
        }
    }

    /**
     * Called by pagerAdapter for each page; the layout is inflated against group for its layout
     * params but not attached to it.
     */
    override fun create(group: ViewGroup, item: MultiAudioStreamView, position: Int): RecyclePagerAdapter.PageHolder<MultiAudioStreamView> {
        return RadioHotItemViewHolder(
                LayoutInflater.from(group.context).inflate(R.layout.item_radio_hot_item, group, false),
                apngManager, eventBus)
    }

    class RadioHotBannerViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
    {
        // Both getters repeat the findViewById lookup on every access rather than caching the
        // view.
        val pager: AnimatedLoopViewPager
            get() = containerView.findViewById(ViewIds.pager)
        val pagerIndicator: IconPageIndicator
            get() = containerView.findViewById(ViewIds.pager_indicator)
    }

    class RadioHotItemViewHolder(view: View, private val apngManager: RecyclerItemViewApngManager, private val eventBus: EventBus) : RecyclePagerAdapter.PageHolder<MultiAudioStreamView>(view)
    {
        /**
         * This literal string is sent as the source tag of every click event from these pages.
         */
        val tag = "RadioHotItem::class.java"
        /**
         * Caps how many guests get slots; it matches the three guest views, numbered 1 to 3, that
         * are reset during bind.
         */
        private val maxGuests = 3
        private val guestImageIdPrefix = "radio_hot_guest_image_"
        private val guestGenderIdPrefix = "radio_hot_guest_image_gender_"
        /**
         * With a threshold of 1, the level icon shows for level 1 and above, while level 0 hides
         * it unless the host is a celebrity.
         */
        private val levelThreshold = 1

        override fun bind(item: MultiAudioStreamView) {

            // Throws if the item has no stream view; the host streamer and its gender are asserted
            // non-null the same way further down.
            val streamView = item.streamView!!

            view?.apply {
                setOnClickListener {
                    // Ignore clicks while the enclosing pager is being scrolled
                    val loopPager = ViewLayoutUtils.findAncestor(this@RadioHotItemViewHolder.view, LoopViewPager::class.java)
                    // With no LoopViewPager ancestor, clicks always go through; with one, only an
                    // idle scroll state lets the event be posted.
                    if (loopPager != null && loopPager.scrollState != ViewPager.SCROLL_STATE_IDLE) {
                        return@setOnClickListener
                    }
                    eventBus.post(RadioNormalItem.RadioItemClickEvent(item, this@RadioHotItemViewHolder.tag))
                }

                with(findViewById<ImageView>(ViewIds.radio_hot_thumbnail)) {
                    // Loads the cover, possibly animated, into the same thumbnail view through a
                    // Glide target, with a default image as placeholder.
                    ImageLoader.loadAnimated(
                            context,
                            streamView.coverImageUrl,
                            R.drawable.img_live_video_default_03,
                            com.bumptech.glide.request.target.GlideDrawableImageViewTarget(findViewById<ImageView>(ViewIds.radio_hot_thumbnail)),
                            false)
                }

                // setStreamTopicContent later writes into this same view, so whatever it sets
                // follows this plain title.
                with(findViewById<TextView>(ViewIds.radio_hot_title)) {
                    text = streamView.title
                }

                with(findViewById<TextView>(ViewIds.radio_hot_host_name)) {
                    text = streamView.streamer!!.name
                }

                with(findViewById<TextView>(ViewIds.radio_hot_watching_number)) {
                    text = CountFormatter.formatCount(streamView.viewerCount)
                }


                // Starts from the panel badge text and icon; they are replaced only when talkType
                // equals the DEBATE enum's name exactly.
                var titleText: CharSequence = findViewById<TextView>(ViewIds.radio_hot_type_text).context.getText(R.string.liveglobal_homebroadcastbadge_desc_panel)
                var iconDrawable: Drawable = findViewById<TextView>(ViewIds.radio_hot_type_text).context.resources.getDrawable(R.drawable.radio_item_white_icon_panel)

                if (streamView.talkType == PanelFragment.PanelTab.DEBATE.name) {

                    titleText = findViewById<TextView>(ViewIds.radio_hot_type_text).context.getText(R.string.liveglobal_search_desc_debatebadge)
                    iconDrawable = findViewById<TextView>(ViewIds.radio_hot_type_text).context.resources.getDrawable(R.drawable.radio_item_white_icon_debate)
                }

                (streamView as P7Stream).setStreamTopicContent(findViewById<TextView>(ViewIds.radio_hot_title), true)

                findViewById<TextView>(ViewIds.radio_hot_type_text).text = titleText

                // Compound drawables are placed by absolute side, so the icon goes on the right in
                // RTL and on the left otherwise, which keeps it at the start of the text.
                if (ViewLayoutUtils.isViewRtl(findViewById<TextView>(ViewIds.radio_hot_type_text))) {

                    findViewById<TextView>(ViewIds.radio_hot_type_text).setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null)
                } else {
                    findViewById<TextView>(ViewIds.radio_hot_type_text).setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null)
                }

                // NONE maps to 0 as a "no icon" value, which the check below treats as hidden.
                val genderDrawable = when (streamView.streamer!!.gender!!) {
                    Gender.FEMALE -> R.drawable.icon_radio_gender_female_l
                    Gender.MALE -> R.drawable.icon_radio_gender_male_l
                    Gender.NONE -> 0
                }

                // Real drawable resource ids are positive, so only FEMALE and MALE reach the
                // visible branch.
                if (genderDrawable > 0) {

                    with(findViewById<AppCompatImageView>(ViewIds.radio_hot_host_gender_icon)) {
                        isVisible = true
                        setImageResource(genderDrawable)
                    }

                } else {

                    findViewById<AppCompatImageView>(ViewIds.radio_hot_host_gender_icon).isVisible = false
                }

                val streamerLevel = streamView.streamer!!.streamerLevel
                if (levelThreshold != 0 && (streamerLevel >= levelThreshold || streamView.streamer!!.isCelebrity)) {
                    with(findViewById<AppCompatImageView>(ViewIds.radio_hot_host_level_icon)) {
                        isVisible = true
                        // Celebrities always get the CELEB maximum level's icon, whatever their
                        // own level. For example, a celebrity at level 0 still shows it.
                        val level = if (streamView.streamer!!.isCelebrity) StreamerLevel.CELEB.maxLevel else streamerLevel
                        val iconRes = LevelDisplayHelper.getStreamerLevel(level).listIconRes
                        setImageResource(iconRes)
                    }
                } else {
                    findViewById<AppCompatImageView>(ViewIds.radio_hot_host_level_icon).isVisible = false
                }

                // Picks the flag from the host's country; the second argument is passed as null.
                UserInfoViews.Helpers.bindFlag(findViewById<AppCompatImageView>(ViewIds.radio_hot_host_country_icon), null, streamView.streamer!!.country)

                StreamerLevelViews.showLiveModeBadge(findViewById<AppCompatImageView>(ViewIds.radio_hot_watching_icon), streamView.liveMode, apngManager, object : IApngPlayer.NoOpApngAnimationListener() {
                    override fun onLoaded(drawable: Drawable) {
                        // Only APNG drawables are handed to the shared apngManager; other drawable
                        // types produced for the badge are ignored.
                        if (drawable is ApngDrawable) apngManager.register(drawable)
                    }

                    override fun onFrame(drawable: Drawable) {
                        if (drawable is ApngDrawable) apngManager.unregister(drawable)
                    }
                })

                // In multi-audio mode, slot 0 always shows the host's own profile image and small
                // gender icon.
                if (streamView.liveMode == LiveMode.MULTI_AUDIO) {
                    findViewById<RelativeLayout>(ViewIds.radio_hot_guest_image_layout).isVisible = true
                    findViewById<ImageView>(ViewIds.radio_hot_guest_image_0).isVisible = true
                    ImageSize.ProfileS.load(findViewById<ImageView>(ViewIds.radio_hot_guest_image_0), streamView.streamer!!.profileImageUrl, false)
                    when (streamView.streamer!!.gender!!) {
                        Gender.FEMALE -> with(findViewById<ImageView>(ViewIds.radio_hot_guest_image_gender_0)) {
                            setImageResource(R.drawable.icon_radio_gender_female_s)
                            isVisible = true
                        }

                        Gender.MALE -> with(findViewById<ImageView>(ViewIds.radio_hot_guest_image_gender_0)) {
                            setImageResource(R.drawable.icon_radio_gender_male_s)
                            isVisible = true
                        }

                        Gender.NONE -> {
                            findViewById<ImageView>(ViewIds.radio_hot_guest_image_gender_0).isVisible = false
                        }
                    }

                    // Guest slots 1 to 3 are hidden first because the holder is reused across
                    // binds. Without this reset, guests from an earlier stream would stay visible
                    // when the new one has fewer.
                    findViewById<ImageView>(ViewIds.radio_hot_guest_image_1).isVisible = false
                    findViewById<ImageView>(ViewIds.radio_hot_guest_image_2).isVisible = false
                    findViewById<ImageView>(ViewIds.radio_hot_guest_image_3).isVisible = false
                    findViewById<ImageView>(ViewIds.radio_hot_guest_image_gender_1).isVisible = false
                    findViewById<ImageView>(ViewIds.radio_hot_guest_image_gender_2).isVisible = false
                    findViewById<ImageView>(ViewIds.radio_hot_guest_image_gender_3).isVisible = false

                    val guestStreamers = item.guestStreamerView
                    if (guestStreamers != null && guestStreamers.isNotEmpty()) {

                        // Fills at most maxGuests slots in order. With five guests only the first
                        // three appear; with two, slots 1 and 2 fill and slot 3 stays hidden.
                        for (i in 0 until Math.min(guestStreamers.size, maxGuests)) {

                            // Guest slots are numbered from 1 and resolved by resource name
                            val key = i + 1
                            // Guest index 0 resolves "radio_hot_guest_image_1" and
                            // "radio_hot_guest_image_gender_1". Both ids are looked up by name on
                            // every bind.
                            val id = context.resources.getIdentifier(guestImageIdPrefix + key, "id", context.packageName)
                            val genderId = context.resources.getIdentifier(guestGenderIdPrefix + key, "id", context.packageName)

                            val guest = guestStreamers.get(i)

                            // A null entry leaves its slot hidden from the reset above.
                            if (guest != null) {

                                findViewById<ImageView?>(id)?.apply {

                                    isVisible = true
                                    ImageSize.ProfileS.load(this, guest.profileImageUrl, false)
                                }

                                findViewById<ImageView?>(genderId)?.apply {

                                    when (guest.gender!!) {
                                        Gender.FEMALE -> with(this) {
                                            setImageResource(R.drawable.icon_radio_gender_female_s)
                                            isVisible = true
                                        }

                                        Gender.MALE -> with(this) {
                                            setImageResource(R.drawable.icon_radio_gender_male_s)
                                            isVisible = true
                                        }

                                        Gender.NONE -> {
                                            isVisible = false
                                        }
                                    }
                                } ?: run {

                                    // Reached only when the gender view is not found, since apply
                                    // returns its non-null receiver otherwise. Both views of that
                                    // slot are then hidden, undoing the image shown just above.
                                    findViewById<ImageView?>(id)?.isVisible = false
                                    findViewById<ImageView?>(genderId)?.isVisible = false
                                }
                            }
                        }
                    }
                } else {

                    // Non-multi-audio streams hide the whole guest block; the individual slot
                    // views inside keep whatever state they last had.
                    findViewById<RelativeLayout>(ViewIds.radio_hot_guest_image_layout).isVisible = false
                }
            }
        }
    }
}
