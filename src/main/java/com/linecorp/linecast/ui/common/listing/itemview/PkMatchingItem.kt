/*
 * Shows one PK match between an inviter stream and an invitee stream in a recycler list. bind
 * fills both sides' covers, names, viewer counts, live badges and points. It then picks the phase
 * from pkTimeInfo and draws a two-colour point bar that splits at the inviter's share of the
 * points. Clicking either cover logs a tracking action tagged with that phase and posts a
 * PkStreamClickEvent on the event bus.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.apng.core.ApngDrawable
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.R.id as ViewIds
import com.linecorp.linecast.apiclient.p7model.PKGameMainView
import com.linecorp.linecast.apiclient.p7model.enums.PKRewardType
import com.linecorp.linecast.p7chat.FilledRoundRectGradientDrawable
import com.linecorp.linecast.level.StreamerLevelViews
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.linecast.util.CountFormatter
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.linecast.util.apnghelper.IApngPlayer
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer
import org.greenrobot.eventbus.EventBus

@RecyclerItemViewMarker(layoutId = R.layout.item_pk_matching_live, holderClass = PkMatchingItem.PkViewHolder::class)
class PkMatchingItem(
        val pkGame: PKGameMainView,
        private val eventBus: EventBus,
        private val apngManager: RecyclerItemViewApngManager
) : ItemView<RecyclerView.ViewHolder> {

    override fun bind(holder: RecyclerView.ViewHolder) {
        (holder as? PkViewHolder)?.run {
            ImageSize.CoverL.load(containerView.findViewById(ViewIds.start_image_view), pkGame.inviterStream?.coverImageUrl, false)
            ImageSize.CoverL.load(containerView.findViewById(ViewIds.end_image_view), pkGame.inviteeStream?.coverImageUrl, false)

            // Game phase reported with click tracking; set below once the state is known
            var ref: String? = null
            containerView.findViewById<ImageView>(ViewIds.start_image_view).setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    // Logging happens only when the streamer id is present, but the event is
                    // posted either way. ref is read when the click happens, so it reports the
                    // phase chosen further down in bind.
                    pkGame.inviterStream?.streamer?.id?.apply {
                        LineCastApp.getEventTracker().logActionWithAndroidPairs("PK", "Stream_Click", ref, Pair(1, pkGame.inviterStream!!.streamId), Pair(2, pkGame.inviterStream!!.streamer!!.id))
                    }
                    // false marks the inviter side, and the end cover posts true.
                    eventBus.post(PkStreamClickEvent(pkGame, false))
                }
            })
            containerView.findViewById<ImageView>(ViewIds.end_image_view).setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View?) {
                    pkGame.inviteeStream?.streamer?.id?.apply {
                        // The first pair carries the invitee's stream id, while the second pair
                        // carries the invitee's streamer id.
                        LineCastApp.getEventTracker().logActionWithAndroidPairs("PK", "Stream_Click", ref, Pair(1, pkGame.inviteeStream!!.streamId), Pair(2, pkGame.inviteeStream!!.streamer!!.id))
                    }
                    eventBus.post(PkStreamClickEvent(pkGame, true))
                }
            })

            // The listener registers a loaded APNG drawable with the shared apngManager and
            // unregisters it from onFrame. Drawables of other types are ignored.
            StreamerLevelViews.showLiveModeBadge(containerView.findViewById(ViewIds.start_live_badge), pkGame.inviterStream?.liveMode, apngManager, object: IApngPlayer.NoOpApngAnimationListener() {
                override fun onLoaded(drawable: Drawable) {
                    if (drawable is ApngDrawable) {
                        apngManager.register(drawable)
                    }
                }
                override fun onFrame(drawable: Drawable) {
                    if (drawable is ApngDrawable) {
                        apngManager.unregister(drawable)
                    }
                }
            })
            // A missing stream or viewer count is shown as 0.
            containerView.findViewById<TextView>(ViewIds.start_stream_view_count).text = CountFormatter.formatCount(pkGame.inviterStream?.viewerCount ?: 0)

            StreamerLevelViews.showLiveModeBadge(containerView.findViewById(ViewIds.end_live_badge), pkGame.inviteeStream?.liveMode, apngManager, object : IApngPlayer.NoOpApngAnimationListener() {
                override fun onLoaded(drawable: Drawable) {
                    if(drawable is ApngDrawable) {
                        apngManager.register(drawable)
                    }
                }
                override fun onFrame(drawable: Drawable) {
                    if(drawable is ApngDrawable) {
                        apngManager.unregister(drawable)
                    }
                }
            })
            containerView.findViewById<TextView>(ViewIds.end_stream_view_count).text = CountFormatter.formatCount(pkGame.inviteeStream?.viewerCount ?: 0)

            containerView.findViewById<TextView>(ViewIds.start_name_view).text = pkGame.inviterStream?.streamer?.name
            containerView.findViewById<TextView>(ViewIds.end_name_view).text = pkGame.inviteeStream?.streamer?.name

            // Missing point data counts as 0 for each side.
            val startPoint = pkGame.pkPoint?.inviterPoint ?: 0

            containerView.findViewById<TextView>(ViewIds.start_point_view).text = CountFormatter.formatMillions(startPoint)
            val endPoint = pkGame.pkPoint?.inviteePoint ?: 0
            containerView.findViewById<TextView>(ViewIds.end_point_view).text = CountFormatter.formatMillions(endPoint)

            // Only the winner-takes-all reward type gets a message. Any other type, or a missing
            // pkProp, sets the text to null and clears it.
            containerView.findViewById<TextView>(ViewIds.point_msg_view).text =
                    when (pkGame.pkProp?.pkRewardType) {
                        PKRewardType.WINNER -> {
                            // winner takes all
                            containerView.findViewById<TextView>(ViewIds.point_msg_view).resources.getString(R.string.liveglobal_battlesettings_desc_winnertakesall)
                        }

                        else -> {
                            null
                        }
                    }

            // Both result badges start hidden on each bind and are shown only in the finished
            // branch below, so a reused holder does not keep an old result.
            containerView.findViewById<ImageView>(ViewIds.start_result_view).visibility = View.GONE
            containerView.findViewById<ImageView>(ViewIds.end_result_view).visibility = View.GONE

            ref = "PK_Playing"
            // The split defaults to the middle. This also covers a 0-0 score, where the division
            // below would be by zero.
            var startBarpos = 0.5f
            val inviterPoint = pkGame.pkPoint?.inviterPoint ?: 0
            val inviteePoint = pkGame.pkPoint?.inviteePoint ?: 0
            val total = inviterPoint + inviteePoint
            if (total > 0) {
                // Gives the inviter's share of all points. For example, 300 against 100 gives
                // 300/400 = 0.75.
                startBarpos = inviterPoint.toFloat() / total.toFloat()
            }
            // pkTimeInfo must be non-null here or bind throws. A current time past the end time
            // means the match is over, and ref becomes the result phase.
            if (pkGame.pkTimeInfo!!.currentTime > pkGame.pkTimeInfo!!.endTime) {
                containerView.findViewById<ImageView>(ViewIds.start_result_view).visibility = View.VISIBLE
                containerView.findViewById<ImageView>(ViewIds.end_result_view).visibility = View.VISIBLE
                ref = "PK_Result"

                // Equal points, including 0-0, show the draw badge on both sides.
                when {
                    inviterPoint > inviteePoint -> {
                        containerView.findViewById<ImageView>(ViewIds.start_result_view).setImageResource(R.drawable.pk_home_bdg_win)
                        containerView.findViewById<ImageView>(ViewIds.end_result_view).setImageResource(R.drawable.pk_home_bdg_lose)
                    }
                    inviterPoint < inviteePoint -> {
                        containerView.findViewById<ImageView>(ViewIds.start_result_view).setImageResource(R.drawable.pk_home_bdg_lose)
                        containerView.findViewById<ImageView>(ViewIds.end_result_view).setImageResource(R.drawable.pk_home_bdg_win)
                    }
                    else -> {
                        containerView.findViewById<ImageView>(ViewIds.start_result_view).setImageResource(R.drawable.pk_home_bdg_draw)
                        containerView.findViewById<ImageView>(ViewIds.end_result_view).setImageResource(R.drawable.pk_home_bdg_draw)
                    }
                }
            } else if (pkGame.pkTimeInfo!!.currentTime > pkGame.pkTimeInfo!!.endTime - 15 * 1000L) {
                // last 15s hide point
                containerView.findViewById<TextView>(ViewIds.start_point_view).text = "??"
                containerView.findViewById<TextView>(ViewIds.end_point_view).text = "??"
                startBarpos = 0.5f
            }

            // Clips the whole item to a rounded outline with an 11dp radius.
            itemView.outlineProvider = RoundOutlineProvider(DisplayUtil.dpToPx(11f).toFloat())
            itemView.setClipToOutline(true)


            val gd = FilledRoundRectGradientDrawable()
            var startColor = Color.parseColor("#fa44b4")
            var endColor = Color.parseColor("#1fc8b8")

            val pkPointContainer = containerView.findViewById<RelativeLayout>(ViewIds.pk_point_container)
            // In right-to-left layouts the two colours swap and the split is mirrored, so 0.75
            // becomes 0.25.
            if (ViewLayoutUtils.isResourcesRtl(pkPointContainer.resources)) {
                startColor = Color.parseColor("#1fc8b8")
                endColor = Color.parseColor("#fa44b4")
                startBarpos = 1.0f - startBarpos
            }
            // The colour change is blended over a band of 0.1 on either side of the split. A split
            // of 0.75 gives stops at 0.65 and 0.85, and the middle default gives 0.4 and 0.6.
            gd.setGradientColors(intArrayOf(startColor, endColor), floatArrayOf(startBarpos - 0.1f, startBarpos + 0.1f))
            gd.setCornerRadius(DisplayUtil.dpToPx(6f))
            pkPointContainer.background = gd
        }
    }

    /**
     * fromInvitee is true for a click on the invitee (end) cover and false for the inviter (start)
     * cover.
     */
    class PkStreamClickEvent(val pkGame: PKGameMainView, val fromInvitee: Boolean)

    companion object

    /**
     * Exposes the item view as containerView, which bind uses for every child view lookup.
     */
    class PkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView = itemView
    }
}
