/*
 * Binds one gift row of a RecyclerView to its holder: thumbnail, price, name, play marker, sale
 * price with strike-through, and VIP lock and dimming. It also runs a looping loading animation
 * while the gift manager reports the gift as sent. A click posts a GiftClickEvent with action
 * SELECT to the optional event bus passed in. bind stores the holder and adds this binder as an
 * attach-state listener on the item view. On attach the binder subscribes to the gift manager's
 * event bus so gift asset events can toggle loading; on detach it stops loading, unsubscribes and
 * removes itself as listener.
 */
package com.linecorp.linecast.ui.common.listing.itemview

import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.AppResources.ViewIds
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.GiftView
import com.linecorp.linecast.apiclient.p7model.GiftViewBase
import com.linecorp.linecast.apiclient.p7model.UserAppDataView
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.gift.GiftAssetManager
import com.linecorp.linecast.ui.animation.GiftLoadingFrames
import com.linecorp.linecast.ui.common.touch.ImageTouchListener
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker
import com.linecorp.linecast.util.CountFormatter
import com.linecorp.linecast.util.image.ImageLoader
import com.linecorp.linecast.widget.FrameAnimationView
import com.linecorp.linecast.widget.TextViewCompat
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

@RecyclerItemViewMarker(
    layoutId = R.layout.item_private_gift_recycler,
    holderClass = GiftItemBinder.GiftViewHolder::class
)
class GiftItemBinder(val gift: GiftView, private val eventBus: EventBus?) : ItemView<RecyclerView.ViewHolder>,
    View.OnAttachStateChangeListener {
    class GiftViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * Looked up once when the holder is built; every use dereferences it with !!, so the
         * layout must contain image_gift_loading.
         */
        private var loadingView: FrameAnimationView? = containerView.findViewById(R.id.image_gift_loading)
        /**
         * Main-thread handler that queues the animation replays; the stop branch clears its queue.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * A true call only starts anything when the view is not yet visible, so repeated true
         * calls neither restart the animation nor replace its listener. A false call cancels
         * queued replays, stops the animation and hides the view.
         */
        fun setLoading(loading: Boolean) {
            if (loading) {
                if (loadingView!!.visibility != View.VISIBLE) {
                    loadingView!!.visibility = View.VISIBLE
                    loadingView!!.play(frameCallback)
                    // Restart the loading animation each time it finishes
                    loadingView!!.setAnimationListener(object : FrameAnimationView.AnimationListener {
                        override fun onAnimationEnd() {
                            // The replay is posted rather than run inside the end callback. The
                            // visibility check skips it if loading was switched off before the
                            // post ran.
                            mainHandler.post {
                                if (loadingView!!.visibility == View.VISIBLE) {
                                    loadingView!!.play(frameCallback)
                                }
                            }
                        }
                    })
                }
            } else {
                // Dropping queued posts first means no replay can start after the stop below.
                mainHandler.removeCallbacksAndMessages(null)
                loadingView!!.stop()
                loadingView!!.visibility = View.INVISIBLE
            }
        }

        companion object {
            /**
             * One GiftLoadingFrames instance, held in the companion, is shared by every holder.
             */
            private val frameCallback = GiftLoadingFrames()
        }
    }

    /**
     * Posted to the binder's event bus when a row is clicked, carrying the action code and the
     * bound gift.
     */
    class GiftClickEvent(val actionType: Int, val gift: GiftView) {
        companion object GiftClickCompanion

        object GiftClickAction {
            const val SELECT = 1
        }
    }

    /**
     * Holder from the latest bind; null before the first bind, and the event and detach handlers
     * dereference it with !!.
     */
    private var boundHolder: GiftViewHolder? = null

    override fun bind(holder: RecyclerView.ViewHolder) {
        val b = holder as GiftViewHolder
        this.boundHolder = b

        val itemView = b.itemView
        val assets = gift.assets
        run {
            if (assets != null && assets.thumbnailUrl != null) {
                ImageLoader.load(
                    assets.thumbnailUrl,
                    R.drawable.img_live_gift_default,
                    R.drawable.img_live_gift_default,
                    b.containerView.findViewById<ImageView>(ViewIds.image_gift)
                )
            } else {
                // Clearing Glide on the view cancels any load still pending for an earlier gift
                // before the default image is set.
                b.containerView.findViewById<ImageView>(ViewIds.image_gift)?.let {
                    com.bumptech.glide.Glide.clear(it)
                    it.setImageResource(R.drawable.img_live_gift_default)
                }
            }

            b.containerView.findViewById<TextViewCompat>(ViewIds.text_gift_count)!!.text =
                CountFormatter.formatCount(gift.price.toLong())
            b.containerView.findViewById<android.widget.TextView>(R.id.text_gift_name)!!.text = gift.name

            val imageType = assets?.imageType
            // Only an image type equal to ITEM_TYPE_NOR, ignoring case, hides the play marker; a
            // null type or any other value shows it.
            if (null != imageType && imageType.equals(GiftViewBase.ITEM_TYPE_NOR, ignoreCase = true)) {
                b.containerView.findViewById<ImageView>(ViewIds.image_gift_ani)?.visibility = View.INVISIBLE
            } else {
                b.containerView.findViewById<ImageView>(ViewIds.image_gift_ani)?.setImageResource(R.drawable.private_gift_dm_icn_play)
                b.containerView.findViewById<ImageView>(ViewIds.image_gift_ani)?.visibility = View.VISIBLE
            }

            // For a sale item, STRIKE_THRU_TEXT_FLAG is OR-ed into the discount text's paint
            // flags, so the original price is shown struck through beside the sale price.
            if (gift.giftItemType != null && gift.giftItemType.equals(GiftView.GIFT_ITEM_TYPE_SALE, ignoreCase = true)) {
                // Show the original price struck through next to the sale price
                b.containerView.findViewById<TextViewCompat>(ViewIds.text_gift_discount_value)?.paint?.let {
                    it.flags = it.flags or Paint.STRIKE_THRU_TEXT_FLAG }
                b.containerView.findViewById<TextViewCompat>(ViewIds.text_gift_discount_value)?.text =
                    CountFormatter.formatCount(gift.originalPrice.toLong())
                b.containerView.findViewById<TextViewCompat>(ViewIds.text_gift_discount_value)?.visibility = View.VISIBLE
                b.containerView.findViewById<ImageView>(ViewIds.image_gift_sale)?.visibility = View.VISIBLE
            } else {
                b.containerView.findViewById<TextViewCompat>(ViewIds.text_gift_discount_value)?.visibility = View.INVISIBLE
                b.containerView.findViewById<ImageView>(ViewIds.image_gift_sale)?.visibility = View.INVISIBLE
            }

            itemView.setOnTouchListener(ImageTouchListener(R.id.image_gift, itemView.resources))
            itemView.setOnClickListener {
                eventBus?.post(
                    GiftClickEvent(
                        GiftClickEvent.GiftClickAction.SELECT,
                        gift
                    )
                )
            }
            // Added on each bind; onViewDetachedFromWindow removes it again.
            itemView.addOnAttachStateChangeListener(this)

            // Initial state comes from the gift manager, so a gift already sent shows loading as
            // soon as it is bound.
            b.setLoading(LineCastApp.getGiftManager().hasSent(gift.itemId))

            // The cast has no null-safe form, so this line needs the user data to be present and
            // of type UserAppDataView.
            val userAppData =
                GlobalConfigManager.getInstance().revisionUpdator.userDataRevisionUpdator.data as UserAppDataView
            b.containerView.findViewById<ImageView>(ViewIds.vip_lock)!!.visibility = if (gift.isVip) View.VISIBLE else View.GONE
            // VIP gifts are dimmed for users without VIP status
            if (gift.isVip && !userAppData.vipUser) {
                // A VIP gift seen by a non-VIP user is drawn at 25% opacity. Every other case sets
                // full opacity, so a reused view does not keep the dim.
                b.containerView.findViewById<ImageView>(ViewIds.image_gift)?.alpha = 0.25f
            } else {
                b.containerView.findViewById<ImageView>(ViewIds.image_gift)?.alpha = 1f
            }
        }

    }

    /**
     * Stops the animation, leaves the gift manager's bus and detaches this listener. A later bind
     * adds the listener again.
     */
    override fun onViewDetachedFromWindow(v: View) {
        boundHolder!!.setLoading(false)
        LineCastApp.getGiftManager().eventBus.unregister(this)
        v.removeOnAttachStateChangeListener(this)
    }

    override fun onViewAttachedToWindow(v: View) {
        // The check is needed because greenrobot EventBus throws when a subscriber that is already
        // registered registers again.
        if (!LineCastApp.getGiftManager().eventBus.isRegistered(this))
            LineCastApp.getGiftManager().eventBus.register(this)
    }

    @Subscribe
    fun onGiftItemDisplayEvent(event: GiftAssetManager.GiftEvent) {
        // Item ids are compared ignoring case. For a matching gift, a send event starts loading,
        // and a display event with displayCount 0 stops it; a display count of 3, for example,
        // leaves it unchanged. An event whose itemId is null stops loading for every subscribed
        // row.
        if (gift.itemId.equals(event.itemId, ignoreCase = true)) {
            if (event.type === GiftAssetManager.GiftEvent.EventType.send) {
                boundHolder!!.setLoading(true)
            } else if (event.type === GiftAssetManager.GiftEvent.EventType.display) {
                if (event.displayCount == 0) {
                    boundHolder!!.setLoading(false)
                }
            }
        } else if (event.itemId == null) {
            boundHolder!!.setLoading(false)
        }
    }
}
