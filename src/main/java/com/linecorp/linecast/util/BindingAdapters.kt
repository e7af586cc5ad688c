/*
 * Data-binding adapters that turn layout attribute values into view changes. They cover profile
 * and streamer images, recycler and swipe setup, time, block and formatted text, a scaled rounded
 * banner, icons and the live badge. Each adapter is a static method that data binding finds by its
 * attribute names. Most return early on null or empty input, which leaves the view as it was last
 * bound.
 */
package com.linecorp.linecast.util

import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.live.R
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.ServerTime
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.billing.LiveBadgeHelper
import com.linecorp.linecast.messageboard.time.TimeFormatter
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager
import com.linecorp.linecast.ui.dm.CustomHorizontalRecyclerViewItem
import com.linecorp.linecast.ui.dm.chatlist.ActionBarViewState
import com.linecorp.linecast.ui.dm.chatlist.DmUserItem
import com.linecorp.linecast.ui.dm.chatlist.UserStatus
import jp.quatenex.common.android.notice.notification.model.Notification2

object BindingAdapters {
    @JvmStatic
    @BindingAdapter("userSmallProfileUrl")
    fun bindSmallProfile(iv: ImageView, url: String?) {
        // A null or empty url loads nothing, so the image view keeps whatever it showed before.
        if (TextUtils.isEmpty(url)) {
            return
        }

        // The exact string "NONE", the enum entry's name, makes loadWithDefaults run with a null
        // url instead of fetching that text as an address.
        if (url == ActionBarViewState.ActionBarMode.NONE.name) {
            ImageSize.ProfileS.loadWithDefaults(iv, null as String?, true)
        } else {
            ImageSize.ProfileS.loadWithDefaults(iv, url, true)
        }
    }

    @JvmStatic
    @BindingAdapter("streamerUrl")
    fun bindStreamerUrl(iv: ImageView, url: String?) {
        ImageSize.ProfileS.loadWithDefaults(iv, url, true)
    }

    @JvmStatic
    @BindingAdapter("layoutManager", "scrollListener")
    fun bindLayoutManagerAndScroll(rv: RecyclerView, lm: RecyclerView.LayoutManager?, listener: RecyclerView.OnScrollListener) {
        rv.layoutManager = lm
        rv.addOnScrollListener(listener)
    }

    @JvmStatic
    @BindingAdapter("onSwipeListener", "canSwipe", "item")
    fun bindSwipeItem(item: CustomHorizontalRecyclerViewItem, listener: CustomHorizontalRecyclerViewItem.SwipeListener?, canSwipe: Boolean, vendorItem: DmUserItem?) {
        // Swipe state is applied only when both the listener and the item exist; otherwise the
        // view keeps its earlier canSwipe, item and listener.
        if (vendorItem == null || listener == null) {
            return
        }
        item.canSwipe = canSwipe
        item.item = vendorItem
        item.swipeListener = listener

    }

    @JvmStatic
    @BindingAdapter("initWidth")
    fun setInitWidth(layout: RelativeLayout, initWidth: Int) {
        // Changes the width on the existing params object, so the layout must already have layout
        // params.
        val lp = layout.layoutParams
        lp.width = initWidth
    }

    @JvmStatic
    @BindingAdapter("timeData")
    fun bindTimeData(textView: TextView, serverTime: ServerTime?) {
        // A null time hides the text, and the later VISIBLE shows it again when the same view is
        // bound with a value.
        if (serverTime == null) {
            textView.visibility = View.GONE
            return
        }

        textView.visibility = View.VISIBLE
        textView.text = TimeFormatter().format(serverTime.startTime)
    }

    @JvmStatic
    @BindingAdapter("blockMessage")
    fun bindBlockMessage(textView: TextView, itemStatus: UserStatus?) {
        // The first true flag wins in this order: deleted, blocked friend, official account,
        // penalized. A null status falls through to the last branch.
        textView.text = when {
            (itemStatus?.isDeletedUser == true) -> "xlt-Unknown user"
            (itemStatus?.isBlockedFriendUser == true) -> LineCastApp.getInstance().getString(R.string.liveglobal_chat_desc_blockeduser)
            (itemStatus?.isOfficialAccount == true) -> LineCastApp.getInstance().getString(R.string.liveglobal_teamaccountmessage_desc_cantmessagethisuser)
            (itemStatus?.penalized == true) -> "xlt-Penalized"
            else -> "Nothing"
        }
    }

    @JvmStatic
    @BindingAdapter("dMBannerData")
    fun bindDmBannerData(imageView: ImageView, notification: Notification2?) {
        // A banner needs both a link url and image bytes; if either is missing, the view is left
        // untouched.
        if (null == notification || null == notification.linkUrl) return

        val bytes = notification.data
        if (null == bytes) return

        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return
        val dr = RoundedBitmapDrawableFactory.create(imageView.resources, bitmap)
        dr.cornerRadius = UiUtil.dipToPixelsInt(5).toFloat()

        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height

        // Width is the screen width minus 20dp, and height keeps the bitmap's aspect ratio. For
        // example, a 1080 px screen, a 60 px margin and a 340x100 bitmap give ratio 3.0, so the
        // view becomes 1020x300.
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            val lp = imageView.layoutParams
            lp.width = UiUtil.getScreenWidth() - UiUtil.dipToPixelsInt(20)
            val ratio = 1f * lp.width / bitmapWidth
            lp.height = (ratio * bitmapHeight).toInt()

            imageView.layoutParams = lp
            imageView.setImageDrawable(dr)
        }
    }

    @JvmStatic
    @BindingAdapter("textFormat", "textParam")
    fun bindTextFormat(textView: TextView, format: String?, textParam: String?) {
        // A null format gives empty text, and String.format writes a null textParam as the text
        // null.
        textView.text = String.format(format ?: "", textParam)
    }

    @JvmStatic
    @BindingAdapter("iconSrc")
    fun bindIconSrc(imageView: ImageView, iconSrc: Int?) {
        // Null or 0 means no icon, so the current image is kept.
        if (null != iconSrc && iconSrc != 0) {
            imageView.setImageDrawable(imageView.context.getDrawable(iconSrc))
        }
    }

    @BindingAdapter("onAir", "liveMode", "manager", "isPrivateLive")
    @JvmStatic
    fun bindOnAir(frameLayout: ViewGroup, onAir: Boolean, liveMode: LiveMode?, apngManager: RecyclerItemViewApngManager, isPrivateLive: Boolean) {
        LiveBadgeHelper.instance.bind(onAir, isPrivateLive, liveMode, frameLayout, apngManager, true)
    }
}
