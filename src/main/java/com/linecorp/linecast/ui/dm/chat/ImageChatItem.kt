/*
 * Shows one image message in the chat list, either received from the server or built from a local
 * file that is still uploading. Each constructor sets the original pixel size and calls
 * computeSize, which fits it between the Bounds limits. bind then sizes the ImageView to that
 * result and loads the image through Glide, with an optional Base64 thumbnail. The loading and
 * retryVisible flags live on the item so bind can restore them, while showLoading, hideLoading and
 * showRetry also update a bound holder at once.
 */
package com.linecorp.linecast.ui.dm.chat

import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.DirectMessageImageBodyView
import com.linecorp.linecast.apiclient.p7model.DirectMessageView
import com.linecorp.linecast.ui.common.message.ItemViewHolder
import com.linecorp.linecast.ui.dm.callback.ItemEventListener
import com.linecorp.linecast.ui.dm.support.ImageRequestHeaders
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.live.R

class ImageChatItem : DirectMessageItem, LoadableItem {
    val listener: ItemEventListener
    var imageBody: DirectMessageImageBodyView? = null
    var imageUrl = ""
    var localImagePath = ""
    /**
     * A fallback of 100 is used when the body or its dimensions are missing, so computeSize never
     * gets a null size.
     */
    var originalWidth = 100f
    var originalHeight = 100f
    /**
     * Set by computeSize; bind uses these as both the view's layout size and Glide's override
     * size.
     */
    private var displayWidth = 100f
    private var displayHeight = 100f
    private var loading = true
    var retryVisible: Boolean = false
    private var mine: Boolean = true

    companion object Bounds {
        /**
         * Both maximums are three fifths of the screen width, computed once on first use; the
         * minimums are 50 dp in pixels.
         */
        val maxWidth by lazy { DisplayUtil.screenWidth * 3 / 5f }
        val maxHeight by lazy { DisplayUtil.screenWidth * 3 / 5f }
        val minWidth by lazy { DisplayUtil.dpToPx(50f).toFloat() }
        val minHeight by lazy { DisplayUtil.dpToPx(50f).toFloat() }
    }

    constructor(item: DirectMessageView, listener: ItemEventListener) : super(item,
            "${item.chatSn}",
            if (LineCastApp.getSession().getUserId() == item.senderId) R.layout.item_dm_my_image_chat
            else R.layout.item_dm_others_image_chat) {
        this.listener = listener
        directMessage = item
        imageBody = item.getDirectMessageImageBodyView()
        imageUrl = imageBody?.imageUrl ?: ""
        originalWidth = imageBody?.imageWidth?.toFloat() ?: 100f
        originalHeight = imageBody?.imageHeight?.toFloat() ?: 100f
        loading = false
        computeSize()
        mine = LineCastApp.getSession().getUserId() == item.senderId
    }

    /**
     * Builds a pending upload from a local file: the key is the creation time in milliseconds, the
     * own-image layout is always used, there is no server message or thumbnail, and the item
     * starts in the loading state.
     */
    constructor(localImagePath: String, width: Int, height: Int, listener: ItemEventListener) : super(
            null,
            "${System.currentTimeMillis()}",
            R.layout.item_dm_my_image_chat) {
        this.localImagePath = localImagePath
        this.listener = listener
        originalWidth = width.toFloat()
        originalHeight = height.toFloat()
        loading = true
        computeSize()
    }

    /**
     * True only for another user's image; local items keep mine at its default of true, so they
     * are never deletable.
     */
    override val isDeletable: Boolean get() = !mine

    override fun bind(holder: ItemViewHolder, position: Int) {
        super.bind(holder, position)

        val imageView = holder.findView(R.id.imageView) as ImageView
        val layoutParams = imageView.layoutParams
        layoutParams.width = displayWidth.toInt()
        layoutParams.height = displayHeight.toInt()
        imageView.layoutParams = layoutParams
        imageView.setOnClickListener { v -> listener.onClickItem(v, this@ImageChatItem) }
        imageView.setOnLongClickListener { v -> listener.onLongClickItem(v, this@ImageChatItem) }

        val timeView = holder.findView(R.id.time_view) as TextView
        val timeLabel = this.timeLabel
        if (!TextUtils.isEmpty(timeLabel)) {
            timeView.text = timeLabel
            timeView.visibility = View.VISIBLE
        } else {
            timeView.visibility = View.GONE
        }

        // A non-empty local path wins over the server URL, so an uploaded item keeps showing its
        // local file.
        val source: String = if (TextUtils.isEmpty(localImagePath)) {
            imageUrl
        } else {
            localImagePath
        }
        val glrq = Glide.with(imageView.context).load(
                if (ImageRequestHeaders.isHttpUrl(source)) {
                    ImageRequestHeaders.createGlideUrl(source)
                } else {
                    source
                })
        // When the body has a Base64 thumbnail, its decoded bytes load with the same size and crop
        // as a Glide thumbnail request, shown until the full image arrives.
        if (!TextUtils.isEmpty(imageBody?.thumbnailBASE64)) {
            glrq.thumbnail(
                    Glide.with(imageView.context)
                            .load(Base64.decode(imageBody?.thumbnailBASE64, Base64.DEFAULT))
                            .override(displayWidth.toInt(), displayHeight.toInt())
                            .dontAnimate()
                            .centerCrop())
        }
        glrq.override(displayWidth.toInt(), displayHeight.toInt())
                .dontAnimate()
                .centerCrop()
                .into(imageView)

        val loadingView = holder.findView(R.id.loading_view) as ProgressBar
        if (loading) {
            loadingView.visibility = View.VISIBLE
        } else {
            loadingView.visibility = View.INVISIBLE
        }

        val retryView = holder.findView(R.id.retry_view) as TextView
        if (retryVisible) {
            retryView.visibility = View.VISIBLE
            // The flag is cleared before the listener runs, so a rebind during the retry does not
            // show the button again.
            retryView.setOnClickListener { v ->
                retryVisible = false
                listener.onClickRetry(v, this@ImageChatItem)
            }
        } else {
            retryView.visibility = View.INVISIBLE
        }
    }

    override val isAvatarVisible: Boolean get() {
        return false
    }

    fun showLoading() {
        loading = true
        retryVisible = false
        // With no bound holder only the flags change, and the next bind applies them.
        viewHolder?.let {
            (it.findView(R.id.loading_view) as ProgressBar).visibility = View.VISIBLE
            (it.findView(R.id.retry_view) as TextView).visibility = View.INVISIBLE
        }
    }

    override fun hideLoading() {
        loading = false
        viewHolder?.let {
            (it.findView(R.id.loading_view) as ProgressBar).visibility = View.INVISIBLE
        }
    }

    override fun showRetry() {
        retryVisible = true
        viewHolder?.let {
            val retryView = it.findView(R.id.retry_view) as TextView
            retryView.visibility = View.VISIBLE
            retryView.setOnClickListener { v ->
                retryVisible = false
                listener.onClickRetry(v, this@ImageChatItem)
            }
        }
    }

    private fun computeSize() {
        // scale1 is the largest factor keeping both sides within the maximums, and scale2 is the
        // smallest factor lifting both sides to the minimums. With a max of 648 and a min of 150,
        // 2000x1000 gives 0.324 and 0.15 and shrinks to 648x324. 30x40 gives 16.2 and 5 and grows
        // to 150x200. Sizes already in bounds stay unchanged.
        val scale1 = Math.min(Bounds.maxWidth / originalWidth,
                Bounds.maxHeight / originalHeight)
        val scale2 = Math.max(Bounds.minWidth / originalWidth,
                Bounds.minHeight / originalHeight)

        if (scale1 > scale2) {
            if (scale1 < 1f) {
                displayWidth = originalWidth * scale1
                displayHeight = originalHeight * scale1
            } else if (scale2 > 1f) {
                displayWidth = originalWidth * scale2
                displayHeight = originalHeight * scale2
            } else {
                displayWidth = originalWidth
                displayHeight = originalHeight
            }
        } else {
            // Reached when an extreme aspect ratio makes the limits conflict: the minimum wins,
            // then each side is clamped, so the ratio is lost. For example, 3000x100 scales by 1.5
            // to 4500x150 and is clamped to 648x150.
            displayWidth = originalWidth * scale2
            displayHeight = originalHeight * scale2
            // 아주 큰 이미지가 처리되지 않은 경우
            if (displayWidth > Bounds.maxWidth) {
                displayWidth = Bounds.maxWidth
            }
            if (displayHeight > Bounds.maxHeight) {
                displayHeight = Bounds.maxHeight
            }
        }
    }

    /**
     * True exactly when the own-image layout is used, which includes every locally created item.
     */
    override val isSystemMessage: Boolean
        get() = layoutResId == R.layout.item_dm_my_image_chat
}
