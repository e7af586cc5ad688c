/*
 * Shows a private gift as one chat row. It looks up the gift by its item id through the gift
 * manager, then binds the thumbnail, formatted price, name, a play badge, the time label, and the
 * loading and retry indicators into the row's views. An item is built either from a message, where
 * the own or other layout is chosen by comparing the session user with the sender, or from a gift
 * item id alone, which makes a pending own row in the loading state. Sending code then calls
 * hideLoading and, on failure, showRetry; each sets the flag that bind reads and also updates the
 * currently bound view, so a rebound row shows the same state.
 */
package com.linecorp.linecast.ui.dm.chat

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.DirectMessageView
import com.linecorp.linecast.apiclient.p7model.GiftView
import com.linecorp.linecast.apiclient.p7model.GiftViewBase
import com.linecorp.linecast.ui.common.message.ItemViewHolder
import com.linecorp.linecast.ui.dm.callback.ItemEventListener
import com.linecorp.linecast.util.CountFormatter
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.linecast.util.image.ImageLoader
import com.linecorp.live.R

class DmPrivateGiftItem : DirectMessageItem, LoadableItem {

    /**
     * Fixed at construction; it makes the row deletable only when the gift is not the current
     * user's own.
     */
    private val mine: Boolean
    /**
     * Together with showRetry, read by bind so a rebound row keeps its spinner or retry button;
     * changed only through hideLoading, showRetry and the retry click.
     */
    private var loading: Boolean = false
    private var showRetry: Boolean = false
    @JvmField var gift: GiftView
    @JvmField var text: String? = null
    // Serial of a locally sent gift, kept so that a retried send goes out under the same one
    @JvmField var localSn: String? = null
    private val listener: ItemEventListener

    private constructor(
        dm: DirectMessageView?,
        sequence: String,
        layout: Int,
        listener: ItemEventListener,
        giftItemId: String,
        loading: Boolean,
        mine: Boolean
    ) : super(dm, sequence, layout) {
        this.listener = listener
        this.loading = loading
        this.mine = mine
        // The cast requires the gift manager to return a GiftView for this id; any other result
        // throws here, at construction.
        this.gift = LineCastApp.getGiftManager().getGiftView(giftItemId) as GiftView
    }

    /**
     * Layout and mine both come from the same comparison of session user and sender, so an own
     * message always gets the own layout. getPrivateGiftItemId is asserted non-null, so a message
     * without a gift id throws.
     */
    constructor(dm: DirectMessageView, listener: ItemEventListener) : this(
        dm,
        dm.chatSn.toString(),
        if (LineCastApp.getSession().userId == dm.senderId)
            R.layout.item_dm_my_private_gift
        else
            R.layout.item_dm_other_private_gift,
        listener,
        dm.getPrivateGiftItemId()!!,
        false,
        LineCastApp.getSession().userId == dm.senderId
    )

    /**
     * There is no message yet to take a serial from, so the sequence is the current time in
     * milliseconds; loading starts true so the spinner shows until hideLoading is called.
     */
    constructor(giftItemId: String, listener: ItemEventListener) : this(
        dm = null,
        sequence = System.currentTimeMillis().toString(),
        layout = R.layout.item_dm_my_private_gift,
        listener = listener,
        giftItemId = giftItemId,
        loading = true,
        mine = true
    )

    override val isSystemMessage: Boolean get() {
        return layoutResId == R.layout.item_dm_my_image_chat
    }

    override val isAvatarVisible: Boolean get() {
        return false
    }

    override fun bind(holder: ItemViewHolder, position: Int) {
        super.bind(holder, position)

        val imageView = holder.findView(R.id.imageView) as ImageView
        val imageHolder = holder.findView(R.id.container) as ViewGroup
        // Both click kinds go to the shared listener with this item, so the listener can tell
        // which row was hit.
        imageHolder.setOnClickListener({ v -> listener.onClickItem(v, this) })
        imageHolder.setOnLongClickListener({ v -> listener.onLongClickItem(v, this) })

        // time
        val timeView = holder.findView(R.id.time_view) as TextView
        val timeLabel = timeLabel
        // An empty or null label hides the time view with GONE so it takes no space, whereas the
        // text rows use INVISIBLE and keep the space.
        if (!TextUtils.isEmpty(timeLabel)) {
            timeView.text = timeLabel
            timeView.visibility = View.VISIBLE
        } else {
            timeView.visibility = View.GONE
        }

        // image
        if (gift.assets.thumbnailUrl != null) {
            ImageLoader.load(
                gift.assets.thumbnailUrl,
                R.drawable.img_live_gift_default,
                R.drawable.img_live_gift_default,
                imageView
            )
        }

        val coinTextView = holder.findView(R.id.gift_coin) as TextView
        // The price is widened to Long for the count formatter.
        coinTextView.text = CountFormatter.formatCount(gift.price.toLong())

        // play icon for gifts that are not of the normal image type
        val playImageView = holder.findView(R.id.image_gift_ani) as ImageView
        // The comparison ignores case; any image type other than the normal one gets the play
        // badge, and INVISIBLE keeps the badge's space in the layout.
        if (!gift.assets.imageType.equals(GiftViewBase.ITEM_TYPE_NOR, true)) {
            playImageView.setImageResource(R.drawable.private_gift_dm_icn_play)
            playImageView.visibility = View.VISIBLE
        } else {
            playImageView.visibility = View.INVISIBLE
        }

        // show loading
        val loadingView = holder.findView(R.id.loading_view) as ProgressBar
        if (loading) {
            loadingView.visibility = View.VISIBLE
        } else {
            loadingView.visibility = View.INVISIBLE
        }

        // gift name
        val giftNameView = holder.findView(R.id.gift_name) as TextView
        giftNameView.text = gift.name

        // show retry
        val retryView = holder.findView(R.id.retry_view) as TextView
        if (showRetry) {
            retryView.visibility = View.VISIBLE
            // Clearing the flag before calling the listener means a later rebind hides the button
            // unless showRetry is called again.
            retryView.setOnClickListener({ v ->
                showRetry = false
                listener.onClickRetry(v, this)
            })
        } else {
            retryView.visibility = View.INVISIBLE
        }
    }

    override fun hideLoading() {
        loading = false
        // When viewHolder is null only the flag changes, and bind applies it on the next bind.
        val holder = viewHolder
        if (holder != null) {
            val loadingView = holder.findView(R.id.loading_view) as ProgressBar
            loadingView.visibility = View.INVISIBLE
        }
    }

    override fun showRetry() {
        showRetry = true
        val holder = viewHolder
        if (holder != null) {
            val retryView = holder.findView(R.id.retry_view) as TextView
            retryView.visibility = View.VISIBLE
            // Same handler as bind sets, so retry works whether the failure arrives before or
            // after the row is bound.
            retryView.setOnClickListener({ v ->
                showRetry = false
                listener.onClickRetry(v, this)
            })
        }
    }

    /**
     * Own gifts cannot be deleted; received ones can.
     */
    override val isDeletable: Boolean get() = !mine

    /**
     * Recomputed on each read from directMessage rather than taken from mine; for an item built
     * from a gift id alone directMessage is null, so this can differ from mine, which is true
     * there.
     */
    val isMine: Boolean
        get() = (LineCastApp.getSession().userId == directMessage?.senderId)

    companion object {
        private val minWidth by lazy { DisplayUtil.dpToPx(50f).toFloat() }
        private val maxWidth by lazy { (DisplayUtil.getScreenWidth() * 3 / 5f) }
        private val minHeight by lazy { DisplayUtil.dpToPx(50f).toFloat() }
        private val maxHeight by lazy { (DisplayUtil.getScreenWidth() * 3 / 5f) }
    }
}
