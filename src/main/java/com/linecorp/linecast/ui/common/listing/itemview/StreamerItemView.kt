/*
 * Binds one streamer to a search-history row: name, level, follower count, profile image, live
 * indicator and badges, display id and an official-account icon. A tap on the row posts a
 * SearchHistoryItemEvent on the shared event bus with delete false, through ItemClickListener. A
 * tap on the close view posts one with delete true, through CloseClickListener. LiveBadgeHelper
 * draws the live badges using the injected APNG manager, and hideDivider decides whether the
 * divider is shown.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.apiclient.p7model.StreamerView
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.apiclient.p7model.enums.UserType
import com.linecorp.linecast.billing.LiveBadgeHelper
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.ui.common.component.LevelTextView
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.linecast.util.CountFormatter
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_search_history_recycler.view.*
import org.greenrobot.eventbus.EventBus

@RecyclerItemViewMarker(layoutId = R.layout.item_search_history_recycler, holderClass = StreamerItemView.StreamerViewHolder::class)
class StreamerItemView(
        val streamer: StreamerView,
        val eventBus: EventBus,
        private val apngManager: RecyclerItemViewApngManager,
        private val hideDivider: Boolean
) : ItemView<StreamerItemView.StreamerViewHolder> {

    override fun bind(vh: StreamerViewHolder?) {
        vh ?: return

        vh.containerView.user_name.text = streamer.name
        // Celebrities get the CELEB level style and everyone else gets STREAMER, both showing
        // streamerLevel.
        vh.containerView.level.setLevel(if (streamer.isCelebrity) LevelTextView.LevelType.CELEB else LevelTextView.LevelType.STREAMER, streamer.streamerLevel)
        vh.containerView.follower_count.text = CountFormatter.formatCount(streamer.followerCount)
        ImageSize.ProfileM.loadWithDefaults(vh.containerView.profile_image, streamer.profileImageUrl, true)

        if (streamer.onAir) {
            vh.containerView.live_indicator.visibility = View.VISIBLE
        } else {
            vh.containerView.live_indicator.visibility = View.GONE
        }

        // With no on-air stream properties, the badge is treated as not private and the mode as
        // LiveMode.NULL.
        val prop = streamer.onAirStreamProp
        LiveBadgeHelper.instance.bind(
                streamer.onAir,
                prop != null && prop.accessPolicy == AccessPolicy.PRIVATE,
                if (prop == null) LiveMode.NULL else prop.liveMode,
                vh.containerView.badge_container,
                apngManager, true
        )

        vh.containerView.display_id.text = streamer.displayId

        // Only the OA user type gets the icon. Its bounds use the drawable's minimum size, so a 40
        // by 40 minimum gives bounds 0, 0, 40, 40.
        val oaIcon = if (streamer.userType == UserType.OA) {
            // setCompoundDrawables needs explicit bounds
            ContextCompat.getDrawable(vh.itemView.context, R.drawable.icn_chat_official_account)?.apply {
                setBounds(0, 0, minimumWidth, minimumHeight)
            }
        } else {
            null
        }

        // setCompoundDrawables takes absolute left and right positions. In RTL layouts the icon
        // goes on the left so it stays at the end of the name, and it goes on the right otherwise.
        if (ViewLayoutUtils.isViewRtl(vh.itemView)) {
            vh.containerView.user_name.setCompoundDrawables(oaIcon, null, null, null)
        } else {
            vh.containerView.user_name.setCompoundDrawables(null, null, oaIcon, null)
        }

        vh.containerView.divider.visibility = if (hideDivider) View.GONE else View.VISIBLE
        // New listeners are set on every bind, so a recycled holder reports the streamer of the
        // item bound most recently.
        vh.containerView.closeView.setOnClickListener(CloseClickListener(this@StreamerItemView))

        vh.itemView.setOnClickListener(ItemClickListener(this@StreamerItemView))
    }

    class StreamerViewHolder(view: View) : RecyclerView.ViewHolder(view), LayoutContainer {
        override val containerView: View
            get() = itemView
    }

    /**
     * JvmField exposes streamer and delete as plain fields on the JVM. delete is true when the
     * event comes from the close view and false when it comes from a row tap.
     */
    class SearchHistoryItemEvent(@JvmField val streamer: StreamerView, @JvmField val delete: Boolean) {

        override fun toString(): String {
            return "SearchHistoryItem.Event() streamer=$streamer, delete=$delete"
        }

        companion object SearchHistoryItemEventCompanion
    }
}
