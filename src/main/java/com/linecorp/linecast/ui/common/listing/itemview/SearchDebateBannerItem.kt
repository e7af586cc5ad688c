/*
 * Shows a horizontally paged, looping banner of debates as one recycler row, plus a page
 * indicator. The item owns a single RecyclePagerAdapter and passes itself in as the page factory,
 * so create() inflates each page and DebatePageViewHolder fills it. Each page shows the vote split
 * between two options, the streamer's level icon, and stream info. A tap on a page posts a
 * DebateItemClickEvent. filterEndedDebates removes debates by blocked streamers from both the
 * adapter and the debates list, and the caller rebinds the row if this item is returned.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.imbryk.viewPager.LoopViewPager
import com.linecorp.linecast.apiclient.p7model.SearchDebateView
import com.linecorp.linecast.apiclient.p7model.StreamView
import com.linecorp.linecast.level.LevelDisplayHelper
import com.linecorp.linecast.level.StreamerLevelViews
import com.linecorp.linecast.level.StreamerLevel
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.p7chat.ViewerBlockListManager
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.linecast.util.apnghelper.IApngPlayer
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_search_discuss_banner_pager.*
import kotlinx.android.synthetic.main.item_search_page_discuss.view.*
import org.greenrobot.eventbus.EventBus
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor

@RecyclerItemViewMarker(layoutId = R.layout.item_search_discuss_banner_pager, holderClass = SearchDebateBannerItem.DebateBannerViewHolder::class)
class SearchDebateBannerItem : ItemView<RecyclerView.ViewHolder>, RecyclePagerAdapter.HolderFactory<SearchDebateView> {

    /**
     * Created once per item and reattached to whichever pager the row is bound to, so its pages
     * survive view recycling.
     */
    private val pagerAdapter = RecyclePagerAdapter<SearchDebateView>(this, R.drawable.circle_indicator_search_banner)

    /**
     * Nullable margins: bind applies each one only when it is non-null. Both constructors leave
     * them at 0.
     */
    private var topMargin: Int? = 0
    private var bottomMargin: Int? = 0
    var eventBus: EventBus? = null
    var debates: ArrayList<SearchDebateView>? = null
    var apngManager: RecyclerItemViewApngManager? = null

    /**
     * The no-arg form leaves debates null and the adapter empty, so bind hides the pager.
     */
    constructor()

    constructor(debates: ArrayList<SearchDebateView>, apngManager: RecyclerItemViewApngManager, eventBus: EventBus) : this() {
        // The adapter and the debates field both receive these debates. filterEndedDebates
        // therefore trims each one separately.
        pagerAdapter.setItems(debates)
        this.topMargin = 0
        this.bottomMargin = 0
        this.eventBus = eventBus
        this.debates = debates
        this.apngManager = apngManager
    }


    override fun bind(holder: RecyclerView.ViewHolder?) {
        val bannerHolder = holder as DebateBannerViewHolder?

        if (bannerHolder != null) {

            // Margins are changed only when the row uses margin layout params. Other param types
            // are left untouched.
            if (bannerHolder.root!!.layoutParams is ViewGroup.MarginLayoutParams) {
                val layoutParams = bannerHolder.itemView.layoutParams as ViewGroup.MarginLayoutParams
                if (topMargin != null) {
                    layoutParams.topMargin = topMargin!!
                }
                if (bottomMargin != null) {
                    layoutParams.bottomMargin = bottomMargin!!
                }
                bannerHolder.root!!.layoutParams = layoutParams
            }
            bannerHolder.pager!!.adapter = pagerAdapter
            // With no pages the whole pager is hidden. The indicator below is shown only when
            // there are at least two pages to switch between.
            bannerHolder.pager!!.visibility = if (pagerAdapter.count > 0) View.VISIBLE else View.GONE
            bannerHolder.pager!!.setCloseLooperWhenSingleItem(true)
            bannerHolder.pager_indicator!!.setViewPager(bannerHolder.pager)
            bannerHolder.pager_indicator!!.visibility = if (pagerAdapter.count > 1) View.VISIBLE else View.GONE
            // The indicator is mirrored under right-to-left layout. The else branch resets scaleX
            // because a recycled view may still carry -1 from an earlier bind.
            if (ViewLayoutUtils.isViewRtl(bannerHolder.pager_indicator)) {
                bannerHolder.pager_indicator!!.scaleX = -1f
            } else {
                bannerHolder.pager_indicator!!.scaleX = 1f
            }
            // Refreshed after the adapter is attached so the indicator's dots match the current
            // page count.
            bannerHolder.pager_indicator!!.notifyDataSetChanged()
        }
    }

    /**
     * The group must be non-null. The position given here is stored in the page holder and later
     * reported in its click event.
     */
    override fun create(group: ViewGroup?, item: SearchDebateView?, position: Int): RecyclePagerAdapter.PageHolder<SearchDebateView> {
        val pageView = LayoutInflater.from(group!!.context).inflate(R.layout.item_search_page_discuss, group, false)
        return DebatePageViewHolder(pageView, position, pageView)
    }

    /**
     * Removes debates whose streamer is blocked. Returns this item when something was removed, otherwise null.
     */
    fun filterEndedDebates(): SearchDebateBannerItem? {
        // Collects the debates to drop, so the debates list is changed only after the loop ends
        // and is not modified while it is being iterated.
        val removeEndedDebates = ArrayList<SearchDebateView>()
        debates?.forEachIndexed { index, debate ->
            if (ViewerBlockListManager.getInstance().isBlocked(debate.streamView?.streamer?.id)) {
                // The adapter is trimmed by index while the list is still unchanged, so each index
                // is shifted back by the number of pages already removed.
                pagerAdapter.removeItem(index - removeEndedDebates.size)
                // Example: blocked debates at indexes 1 and 3 trigger removeItem(1) and then
                // removeItem(3 - 1 = 2).
                removeEndedDebates.add(debate)
            }
        }
        // A null debates list, or no blocked streamer, leaves everything unchanged and returns
        // null.
        if (removeEndedDebates.isNotEmpty()) {
            debates?.removeAll(removeEndedDebates)
            return this
        }
        return null
    }

    /**
     * Throws if itemView is null.
     */
    class DebateBannerViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!), LayoutContainer {
        override val containerView: View
            get() = itemView

    }

    /**
     * An inner class so that pages can use the banner's apngManager and eventBus.
     */
    inner class DebatePageViewHolder(private val pageView: View, private val position: Int, holderView: View) : RecyclePagerAdapter.PageHolder<SearchDebateView>(holderView) {

        override fun bind(view: SearchDebateView?) {
            // A null debate leaves the page showing whatever it was bound to before.
            if (view == null) return

            val thumbnail = pageView.findViewById(R.id.item_thumbnail) as ImageView
            val title = pageView.findViewById(R.id.item_title) as TextView
            val streamerName = pageView.findViewById(R.id.item_streamer_name) as TextView
            val optionOnePercentNum = pageView.findViewById(R.id.option_one_percent_num) as TextView
            val optionTwoPercentNum = pageView.findViewById(R.id.option_two_percent_num) as TextView
            val optionOnePercentBar = pageView.findViewById(R.id.option_one_percent_bar) as ImageView
            val optionTwoThumbUp = pageView.findViewById(R.id.option_two_thumb_up) as ImageView
            val optionOneThumbUp = pageView.findViewById(R.id.option_one_thumb_up) as ImageView
            val viewerCount = pageView.findViewById(R.id.item_watching_number) as TextView
            val optionOneTitle = pageView.findViewById(R.id.option_one_title) as TextView
            val optionTwoTitle = pageView.findViewById(R.id.option_two_title) as TextView
            val userLevel = pageView.findViewById(R.id.user_level) as ImageView

            // A null level leaves the icon's visibility as it was. Otherwise the icon appears for
            // levels above 1 or for celebrities; for example, a non-celebrity at level 1 hides it.
            val level = view.streamView?.streamer?.streamerLevel
            if (level != null) {
                if (level > 1 || (view.streamView?.streamer?.isCelebrity == true)) {
                    val levelInt = level as Int
                    userLevel.visibility = View.VISIBLE
                    // struuu is the celebrity level for celebrities and levelInt otherwise; the
                    // icon is chosen from it.
                    val struuu = if (view.streamView?.streamer?.isCelebrity == true) StreamerLevel.CELEB.maxLevel else levelInt
                    val streamerLevel = LevelDisplayHelper.getStreamerLevel(struuu)
                    userLevel.setImageResource(streamerLevel.listIconRes)
                } else {
                    userLevel.visibility = View.GONE
                }
            }

            // Share of votes for option one, from 0.0 to 1.0
            val options = view.options
            // Stays 1.0, meaning 100% for option one, when options exist but do not number exactly
            // two. It also stays 1.0 when option one has votes and option two has none.
            var left = 1.0
            if (options != null) {
                if (options.size == 2) {
                    val option1Count = options[0]
                    val option2Count = options[1]
                    optionOneTitle.text = option1Count.name
                    optionTwoTitle.text = option2Count.name

                    // Equal counts, including 0 and 0, give an even split.
                    if (option1Count.count == option2Count.count) {
                        left = 0.5
                    } else if (option1Count.count.toInt() != 0) {
                        if (option2Count.count.toInt() != 0) {
                            // Example: counts 3 and 1 give 0.75. Counts 1 and 999 give 0.001,
                            // which the next line lifts to 0.01 so a side with votes is never
                            // shown as 0.
                            left = option1Count.count.toDouble() / (option2Count.count + option1Count.count)
                            if (abs(left - 0.0) <= 0.001) left = 0.01
                            else if (abs(left - 1.0) <= 0.001) left = 0.99
                        }
                    } else {
                        // Option one has no votes while option two has some, so option one's share
                        // is 0.
                        left = 0.0
                    }
                }
            } else {
                // Missing options are shown as 0% for option one.
                left = 0.0
            }

            // The thumb-up marks the leading option. On a tie neither thumb is shown, and a share
            // of 0 counts as option two leading.
            if (left > 0.5) {
                optionOneThumbUp.visibility = View.VISIBLE
                optionTwoThumbUp.visibility = View.GONE
            } else if (abs(left - 0.5) <= 0.001) {
                optionOneThumbUp.visibility = View.GONE
                optionTwoThumbUp.visibility = View.GONE
            } else {
                optionOneThumbUp.visibility = View.GONE
                optionTwoThumbUp.visibility = View.VISIBLE
            }

            val percent = 100.0 * left
            // The leading side is rounded up and the other side down, so the two labels always sum
            // to 100. Example: 0.6667 gives 67% and 33%, while 0.3333 gives 33% and 67%.
            val fixedPercent = if (percent > 50) ceil(percent).toInt() else floor(percent).toInt()
            optionOnePercentNum.text = fixedPercent.toString() + "%"
            optionTwoPercentNum.text = (100 - fixedPercent).toString() + "%"

            // The bar width is option one's share of the screen width minus 40dp. It is held
            // between 10% and 90%; for example, with 1000px, a share of 0.05 gives 100px, 0.95
            // gives 900px, and 67% gives 670px.
            val innerWidth = DisplayUtil.getScreenWidth() - UiUtil.dipToPixelsInt(40)
            if (left <= 0.1) {
                optionOnePercentBar.getLayoutParams().width = (innerWidth * 0.1).toInt()
            } else if (left >= 0.9) {
                optionOnePercentBar.getLayoutParams().width = (innerWidth * 0.9).toInt()
            } else {
                optionOnePercentBar.getLayoutParams().width = innerWidth * fixedPercent / 100
            }
            val streamView = view.streamView
            // A missing stream leaves the name, thumbnail and viewer count from a previous bind.
            // The streamer must be non-null when the stream is present.
            if (streamView != null) {
                streamerName.text = streamView.streamer!!.name
                ImageSize.CoverL.load(thumbnail, streamView.coverImageUrl, false)
                viewerCount.text = streamView.viewerCount.toString()
            }

            title.text = view.question

            val viewModeBadge = pageView.item_watching_icon
            StreamerLevelViews.showLiveModeBadge(viewModeBadge, view.streamView?.liveMode, apngManager, object : IApngPlayer.NoOpApngAnimationListener() {
                // APNG badge drawables are registered with the shared manager once they have
                // loaded.
                override fun onLoaded(drawable: Drawable) {
                    if (drawable is com.apng.core.ApngDrawable) {
                        apngManager?.register(drawable)
                    }
                }

                override fun onFrame(drawable: Drawable) {
                    if (drawable is com.apng.core.ApngDrawable) {
                        apngManager?.unregister(drawable)
                    }
                }
            })

            pageView.setOnClickListener {
                // A tap that arrives while the enclosing looping pager is still scrolling is
                // ignored, so a swipe does not open a debate. If no such pager ancestor is found,
                // the tap goes through.
                val pager = ViewLayoutUtils.findAncestor(pageView, LoopViewPager::class.java)
                if (pager != null && pager.scrollState != ViewPager.SCROLL_STATE_IDLE) {
                    return@setOnClickListener
                }
                val clickedStream = view.streamView
                // Carries the debate's stream, which may be null, and the page position captured
                // in create().
                eventBus?.post(DebateItemClickEvent.create(clickedStream, position))
            }
        }
    }

    /**
     * Built only through create(). toString shows the stream and leaves out the position.
     */
    class DebateItemClickEvent private constructor(val item: StreamView?, val itemPosition: Int) {
        override fun toString(): String {
            return "item : " + item
        }

        companion object {
            fun create(item: StreamView?, itemPosition: Int): DebateItemClickEvent {
                return DebateItemClickEvent(item, itemPosition)
            }
        }
    }
}
