/*
 * Manages the video tiles of a multi-guest live broadcast. Each tile controller inflates a
 * standard or expanded layout into its pane and switches between a loading overlay (profile image,
 * optional name label and cancel button) and a live container. It pushes channel images and screen
 * rectangles to the live service so the stream is drawn over the right region. ControllerPool owns
 * every controller and hands them out by slot, remapping slots 0 and 1 to the expanded controllers
 * at positions 2 and 3 while in expanded mode. Expanded controllers with no channel show their
 * user through a shared ConnectingView item instead of their own pane.
 */
package com.linecorp.linecast.ui.p7player.guestcall

import android.graphics.Bitmap
import android.graphics.RectF
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.linecorp.linecast.apiclient.p7model.UserView
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.util.BitmapUtils
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.linecast.util.image.ImageLoader
import com.linecorp.linecast.widget.TextViewCompat
import com.linecorp.live.R
import com.linecorp.yuki.live.android.ChannelService
import com.linecorp.yuki.live.android.YukiLiveConstants
import com.linecorp.yuki.live.android.YukiLiveService
import jp.mibenex.GlideImageTarget
import rx.functions.Action1

/**
 * Built only by ControllerPool, which passes the pane index as position, itself as pool and one
 * ConnectingView shared by all controllers.
 */
internal class CollaboViewController private constructor(

    internal val parentView: View,
    internal val container: ViewGroup,
    internal val position: Int,
    internal val pool: ControllerPool,
    private val viewHolders: ConnectingView
) {

    /**
     * Set by ControllerPool.acquire and cleared by reset; ControllerPool.countReady counts these
     * flags to choose the expanded profile sizing.
     */
    var ready = false
    /**
     * Has no effect unless visible is also true: both gate the profile container, the wave layer
     * and the layout listener.
     */
    internal var showProfile: Boolean = false
    var user: UserView? = null
        private set(value) {
            field = value
        }
    /**
     * The user given to assignChannel, kept apart from user; showVipFrame reads its vipUser flag
     * and may set it permanently to true.
     */
    internal var assignedUser: UserView? = null
    private var visible: Boolean = false
    /**
     * vipBitmap and normalBitmap are taken from this source, sized to the captured loading image,
     * and later pushed as the channel image by showVipFrame.
     */
    internal var bitmapSource: ChannelBitmapSource? = null
    internal var liveService: YukiLiveService? = null
    internal var vipBitmap: android.graphics.Bitmap? = null
    internal var normalBitmap: android.graphics.Bitmap? = null

    /**
     * A value below zero means no channel is attached; showLoading, showVipFrame,
     * clearChannelImage and the ControllerPool checks all test for >= 0.
     */
    var channelKey: Int = -1
    /**
     * Returned to the status produced by convert(0) whenever reset runs.
     */
    internal var sessionStatus: String? = YukiLiveConstants.SessionStatus.convert(0)
    /**
     * Resizes the pane only when the value changes: half the screen width when wide, the full
     * width otherwise. For example, on a 1080 px screen wide gives 540 px.
     */
    var wide = false
        set(value) {
            if (field == value) {
                return
            }
            field = value
            val layoutParams = container.layoutParams
            layoutParams.width = if (value) DisplayUtil.getScreenWidth() / 2 else DisplayUtil.getScreenWidth()
            container.layoutParams = layoutParams
        }

    /**
     * The ready count seen by the last layout pass, so the listener resizes the profile views only
     * when the number of ready controllers changes.
     */
    internal var lastCount: Int? = 0

    /**
     * Runs on every global layout of loadingContainer; bindProfile registers it only in expanded
     * profile mode without name labels.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        if (lastCount != pool.countReady()) {
            lastCount = pool.countReady()
            updateLayoutParams()
        }
    }

    /**
     * View references filled in init and set to null by clearViews; several methods treat a null
     * loadingContainer or profileImage as released views and return early.
     */
    internal var loadingContainer: View? =  null
    internal var liveContainer: View? =  null
    internal var loadingImage: ImageView? =  null
    private var profileImage: ImageView? =  null
    internal var profileName: TextViewCompat? =  null
    private var streamerView: View? =  null
    internal var cancelButton: ImageView? =  null
    private var profile: ImageView? =  null
    private var layerImage: ImageView? =  null
    private var profileContainer: ViewGroup? =  null

    /**
     * Inflates and attaches the layout straight into container, so isExpanded (positions 2 and 3)
     * picks the expanded layout once, at construction.
     */
    init {
        val context = container.context
        val view: View
        if (isExpanded) {
            view = LayoutInflater.from(context).inflate(R.layout.view_collabo_expanded_controller, container, true)
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.view_collabo_standard_controller, container, true)
        }
        loadingContainer = view.findViewById(R.id.loading_container)
        liveContainer = view.findViewById(R.id.live_container)
        loadingImage = view.findViewById(R.id.loading_image)
        profileImage = view.findViewById(R.id.profile_image)
        profileName = view.findViewById(R.id.profile_name)
        streamerView = view.findViewById(R.id.streamer_view)
        cancelButton = view.findViewById(R.id.cancel_button)
        profile = view.findViewById(R.id.profile)
        layerImage = view.findViewById(R.id.layer_image)
        profileContainer = view.findViewById(R.id.profile_container)
    }

    /**
     * True while either the loading overlay or the live container is shown. Dereferences both
     * views, so it must not be called after clearViews.
     */
    fun isLoadingVisible(): Boolean {
        return loadingContainer!!.visibility == View.VISIBLE || liveContainer!!.visibility == View.VISIBLE
    }

    /**
     * Fields are set before bindProfile and showLoading because both read visible and user.
     */
    fun bindUser(user: UserView, visible: Boolean) {

        this.visible = visible
        this.user = user

        bindProfile(user)
        showLoading()
    }

    /**
     * The channel image and layout are applied inside the capture callback, so they take effect
     * only after the loading image is turned into a bitmap. The fields set here (key, service,
     * user) become visible to other methods right away.
     */
    fun assignChannel(
        service: YukiLiveService,
        channelKey: Int,
        source: ChannelBitmapSource?,
        userView: UserView?
    ) {
        log("assignChannel: " + channelKey)
        this.channelKey = channelKey
        this.liveService = service
        this.assignedUser = userView
        // The captured bitmap's width and height fix the size of the VIP and normal bitmaps, so
        // they match the loading image that first stands in for the stream.
        BitmapUtils.captureViewBitmap(loadingImage, b_2<Bitmap> {
            log("assignChannel-loadBitmapFromView: " + it.width + ", " + it.height)
            if (source != null) {
                bitmapSource = source
                vipBitmap = source.vipBitmap(it.width, it.height)
                normalBitmap = source.normalBitmap(it.width, it.height)
            } else {
                vipBitmap = null
                normalBitmap = null
            }


            // Only expanded controllers share a list layout. Two rects mean both talk and guest
            // channels are active, so both expanded panes switch to half width.
            val rects = if (isExpanded) {
                pool.computeExpandedRects().also {
                    pool.setAllWide(it.size == 2)
                }
            } else {
                null
            }

            service.setChannelImage(channelKey, it)

            // With two channels on screen, the other expanded controller's image is cleared.
            // Position 2 clears slot 3 and position 3 clears slot 2; peek leaves indexes 2 and 3
            // as they are.
            if (rects != null && rects.size == 2) {
                if (position == 2) {
                    pool.peek(3).clearChannelImage()
                } else {
                    pool.peek(2).clearChannelImage()
                }
            }

            // Expanded mode lays out all channels at once with the top-half rect (0,0,1,0.5) as
            // the second argument. Standard panes each send their own rect and aspect ratio
            // relative to parentView.
            if (rects != null) {
                service.setChannelListLayout(rects, RectF(0f, 0f, 1f, 0.5f))
            } else {
                val rect = ViewLayoutUtils.getRelativeRect(parentView, container)
                val aspect = ViewLayoutUtils.getRelativeRectAspect(parentView, container)
                service.setChannelRect(channelKey, rect, aspect)
            }
        })
    }

    /**
     * Fills the profile views for user and sets which overlay parts show. The profile container is
     * set to INVISIBLE here and is made VISIBLE later by hideLoading.
     */
    private fun bindProfile(user: UserView) {

        if (profileImage == null) {
            // views have been released
            return
        }
        // The listener is removed before it is added, so repeated binds leave exactly one
        // registration on the view tree.
        if (isExpanded
            && showProfile
            && visible
            && !pool.nameLabel
        ) {
            loadingContainer!!.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            loadingContainer!!.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }

        val imageUrl = user.profileImageUrl
        ImageSize.ProfileM.loadWithDefaults(profileImage, imageUrl, true)
        // An empty URL loads the large-profile placeholder into the loading image; otherwise the
        // image is loaded from the URL.
        if (TextUtils.isEmpty(imageUrl)) {
            ImageLoader.loadResourceId(
                ImageSize.ProfileL.getPlaceholderRes(),
                a_2(loadingImage!!.context),
                loadingImage!!
            )
        } else {
            ImageSize.ProfileM.loadWithRequestOptions(loadingImage, imageUrl, com.bumptech.glide.d.b.b_2.SOURCE)
        }
        // Three outcomes: showProfile and visible without name labels shows the wave layer and
        // profile picture, held INVISIBLE until loading ends. With name labels, or when either
        // flag is false, the container is GONE.
        if (showProfile && visible) {
            if (!pool.nameLabel) {
                profileContainer!!.visibility = View.INVISIBLE
                ImageSize.ProfileM.loadWithDefaults(profile, imageUrl, true)
                setWaveBackground(layerImage!!)
            } else {
                profileContainer!!.visibility = View.GONE
            }
        } else {
            profileContainer!!.visibility = View.GONE
        }

        streamerView!!.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        if (pool.nameLabel) {
            profileName!!.text = user.name
        }
    }

    /**
     * Does nothing when this controller's layout mode differs from the pool's current mode. The
     * work is posted to the container so it runs on the UI thread after pending layout.
     */
    fun showLoading() {
        if (pool.expanded != isExpanded) {
            return
        }
        container.post {

            val isNickNameMode = pool.nameLabel
            log("showLoading: expand:" + isExpanded + " channelKey:" + channelKey)
            // An expanded controller with no channel yet hides its own pane and shows its user in
            // the shared ConnectingView item at index pool.indexOf(this).
            if (isExpanded && channelKey < 0) {
                container.visibility = View.INVISIBLE
                user?.run {
                    val viewHolder = findHolder()
                    if (viewHolder != null) {
                        if (viewHolder.profileImage != null) {
                            val imageUrl = profileImageUrl
                            ImageSize.ProfileM.loadWithDefaults(viewHolder.profileImage, imageUrl, true)

                            if (TextUtils.isEmpty(imageUrl)) {
                                ImageLoader.loadResourceId(
                                    ImageSize.ProfileL.getPlaceholderRes(),
                                    a_2(viewHolder.loadingImage!!.context),
                                    viewHolder.loadingImage!!
                                )
                            } else {
                                ImageSize.ProfileM.loadWithRequestOptions(viewHolder.loadingImage, imageUrl, com.bumptech.glide.d.b.b_2.SOURCE)
                            }

                            viewHolder.profileName!!.text = name
                        }

                        viewHolder.active = true
                        viewHolder.root.visibility = View.VISIBLE
                    }
                }
            } else {
                // Any other case shows the pane's own loading overlay and hides the matching
                // ConnectingView item.
                val viewHolder = findHolder()
                viewHolder?.hide()
                container.visibility = View.VISIBLE
                if (loadingContainer == null) {
                    return@post
                }
                loadingContainer!!.visibility = View.VISIBLE

                // The name label and cancel button follow the pool's nameLabel flag, so they show
                // only in nickname mode.
                if (isNickNameMode) {
                    profileName!!.visibility = View.VISIBLE
                    cancelButton!!.visibility = View.VISIBLE
                } else {
                    profileName!!.visibility = View.GONE
                    cancelButton!!.visibility = View.GONE
                }

                // In nickname mode with a live channel, the loading view is captured again and
                // sent as the channel image, so the service shows the updated overlay.
                if (isNickNameMode && liveService != null && channelKey >= 0) {
                    BitmapUtils.captureViewBitmap(loadingImage, b_2<Bitmap> {
                        liveService?.setChannelImage(
                            channelKey,
                            it
                        )
                    })
                }
            }
        }
    }

    /**
     * Uses the same mode guard as showLoading. The profile container is shown at once, but hiding
     * the loading container is posted, so for one frame both can be visible.
     */
    fun hideLoading() {

        if (pool.expanded != isExpanded) {
            return
        }
        log("hideLoading expand:" + isExpanded + " channelKey:" + channelKey)
        // Only expanded controllers hide their ConnectingView item.
        if (isExpanded && findHolder() != null) {
            findHolder()?.hide()
        }
        if (showProfile && visible && !pool.nameLabel) {
            profileContainer!!.visibility = View.VISIBLE
        }
        container.post {
            if (loadingContainer == null) {
                return@post
            }
            loadingContainer!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Picks the VIP bitmap when either the passed user or assignedUser is a VIP and vipBitmap is
     * null or not recycled. Otherwise it picks the normal bitmap. Without a channel key or
     * service, nothing is sent.
     */
    fun showVipFrame(user: UserView?) {
        log("showVipFrame " + channelKey)
        container.post {
            if (channelKey < 0) {
                return@post
            }
            if (liveService == null) {
                return@post
            }
            if (((user != null && user.vipUser) || (assignedUser != null && assignedUser!!.vipUser))
                && (vipBitmap == null || !vipBitmap!!.isRecycled)
            ) {
                // Marks assignedUser as a VIP, so later calls choose the VIP frame even when
                // passed a null or non-VIP user.
                if (assignedUser != null) {
                    assignedUser!!.vipUser = true
                }
                if (vipBitmap != null && liveService != null) {
                    liveService!!.setChannelImage(channelKey, vipBitmap)
                }
            } else {
                if (normalBitmap != null && liveService != null) {
                    liveService!!.setChannelImage(channelKey, normalBitmap)
                }
            }
        }

    }

    /**
     * Returns true and posts hiding the live container only while the loading overlay is not
     * VISIBLE; returns false otherwise.
     */
    fun hideLiveContainer(): Boolean {
        if (loadingContainer!!.visibility != View.VISIBLE) {
            container.post { liveContainer!!.visibility = View.GONE }
            return true
        }
        return false
    }

    /**
     * Checks the loading overlay inside the posted block, so the live container appears only if
     * loading is still hidden when the block runs.
     */
    fun showLiveContainer() {
        container.post {
            if (loadingContainer!!.visibility != View.VISIBLE) {
                liveContainer!!.visibility = View.VISIBLE
            }
        }
    }

    private fun setWaveBackground(layerImage: ImageView) {
        if (isExpanded) {
            layerImage.setBackgroundResource(R.drawable.streamer_expanded_audiomode_waves)
        } else {
            layerImage.setBackgroundResource(R.drawable.streamer_standard_audiomode_waves)
        }
    }

    /**
     * Positions 2 and 3 are the expanded controllers; ControllerPool relies on these same indexes
     * in setAllWide, computeExpandedRects and mapIndex.
     */
    internal val isExpanded: Boolean
        get() = when (position) {
            2, 3 -> true
            else -> false
        }

    internal fun log(text: String) {
        Logger.debug("CollaboViewController($position)", text)
    }

    /**
     * indexOf returns position modulo 2, so positions 0 and 2 share item 0 and positions 1 and 3
     * share item 1. A missing item gives null.
     */
    internal fun findHolder(): ConnectingView.ConnectingItemView? {
        return viewHolders.items.getOrNull(pool.indexOf(this))
    }

    /**
     * Removes the layout listener before dropping the view references; afterwards methods that
     * check loadingContainer or profileImage return early.
     */
    internal fun clearViews() {
        loadingContainer?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        loadingContainer = null
        liveContainer = null
        loadingImage = null
        profileImage = null
        profileName = null
        streamerView = null
        cancelButton = null
    }

    /**
     * Returns the controller to its unassigned state. visible is cleared before hideLoading, so
     * hideLoading does not show the profile container again.
     */
    internal fun reset() {
        if (channelKey >= 0) {
            log("reset: " + channelKey)
        }
        channelKey = -1
        user = null
        visible = false
        loadingContainer?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        hideLoading()
        container.visibility = View.INVISIBLE
        if (profileImage != null) {
            ImageLoader.loadResourceId(
                ImageSize.ProfileM.getPlaceholderRes(),
                null,
                profileImage!!
            )
        }
        if (loadingImage != null) {
            ImageLoader.loadResourceId(R.drawable.custom_empty, null, loadingImage!!)
        }
        if (streamerView != null) {
            streamerView!!.visibility = View.INVISIBLE
        }
        if (liveContainer != null) {
            liveContainer!!.visibility = View.INVISIBLE
        }
        ready = false
        sessionStatus = YukiLiveConstants.SessionStatus.convert(0)
        // Resetting an expanded controller narrows both expanded panes and recomputes the list
        // layout. With this controller's key now -1, computeExpandedRects yields at most the
        // single full-width bottom rect.
        if (isExpanded) {
            pool.setAllWide(false)
            if (liveService != null) {
                liveService!!.setChannelListLayout(pool.computeExpandedRects(), RectF(0f, 0f, 1f, 0.5f))
            }
        }
    }

    /**
     * While the loading overlay is showing, a fresh capture of the loading image is passed to
     * ChannelImageAction. Otherwise a live channel's image is cleared in the service.
     */
    internal fun clearChannelImage() {
        if (channelKey >= 0 &&
            loadingContainer != null
            && loadingContainer!!.visibility == View.VISIBLE
        ) {
            BitmapUtils.captureViewBitmap(loadingImage, ChannelImageAction(this))
        } else {
            if (channelKey >= 0 && liveService != null) {
                liveService!!.clearChannelImage(channelKey)
            }
        }
    }

    fun clearChannelKey() {
        channelKey = -1
    }

    /**
     * Adjusts only in expanded profile mode without name labels. With exactly one ready
     * controller, the wave layer fills 95% of the width with vertical bias 0.15 and the profile
     * picture takes 35%. With any other count they shrink to 50% (bias 0.5) and 18%.
     */
    internal fun updateLayoutParams() {
        if (isExpanded && showProfile && visible && !pool.nameLabel) {
            val layerImage = layerImage!!.layoutParams as ConstraintLayout.LayoutParams
            val profileImageParams = profile!!.layoutParams as ConstraintLayout.LayoutParams
            if (pool.countReady() == 1) {
                layerImage.matchConstraintPercentWidth = 0.95f
                layerImage.verticalBias = 0.15f
                profileImageParams.matchConstraintPercentWidth = 0.35f
            } else {
                layerImage.matchConstraintPercentWidth = 0.5f
                layerImage.verticalBias = 0.5f
                profileImageParams.matchConstraintPercentWidth = 0.18f
            }
            this.layerImage!!.layoutParams = layerImage
            profile!!.layoutParams = profileImageParams
        }
    }

    /**
     * Creates one controller per pane, with the pane's array index as its position. The code
     * addresses controllers 2 and 3 directly, so at least four panes are expected.
     */
    internal class ControllerPool(
        internal val nameLabel: Boolean,
        container: View,
        panes: Array<ViewGroup>
    ) {
        private val holders: ConnectingView = ConnectingView(container as ViewGroup)
        private val controllers: List<CollaboViewController>
        /**
         * Switches mapIndex so that slots 0 and 1 resolve to the expanded controllers; also read
         * by showLoading and hideLoading to skip controllers of the other mode.
         */
        var expanded: Boolean = false
        /**
         * Normalized screen rects: bottom-left half, bottom-right half, full top half and full
         * bottom half, in that order.
         */
        private val expandedRects: Array<RectF>

        /**
         * Integer division, so five controllers give 2 pairs.
         */
        fun getPairCount(): Int {
            return controllers.size / 2
        }

        init {
            controllers =
                panes.withIndex().map { CollaboViewController(container, it.value, it.index, this, holders) }
            expandedRects = arrayOf(
                RectF(0f, .5f, 0.5f, 1f),
                RectF(0.5f, 0.5f, 1f, 1f),
                RectF(0.0f, 0.0f, 1.0f, 0.5f),
                RectF(0.0f, 0.5f, 1.0f, 1.0f)
            )
        }

        /**
         * Users of unbound controllers are left out, so the list can be shorter than the number of
         * controllers.
         */
        fun collectUserIds(): List<String> {
            return controllers.map { it.user?.id }.filterNotNull()
        }

        /**
         * Looks up the UI index of the talk channel (controller 2) and guest channel (controller
         * 3). If both exist, the left half comes first when talk's index is lower: for example,
         * talk 0 and guest 1 give [bottom-left, bottom-right]. If only one exists, the result is
         * the full bottom rect; if neither exists, the array is empty.
         */
        fun computeExpandedRects(): Array<RectF> {
            val talkChannelIndexAndQuality = ChannelService.instance().getChannelUIIndexFromChannelKey(controllers[2].channelKey)
            val guestChannelIndexAndQuality = ChannelService.instance().getChannelUIIndexFromChannelKey(controllers[3].channelKey)
            val rects: Array<RectF>
            if (talkChannelIndexAndQuality >= 0 && guestChannelIndexAndQuality >= 0) {
                if (talkChannelIndexAndQuality < guestChannelIndexAndQuality) {
                    rects = arrayOf(expandedRects[0], expandedRects[1])
                } else {
                    rects = arrayOf(expandedRects[1], expandedRects[0])
                }
            } else if (talkChannelIndexAndQuality >= 0 || guestChannelIndexAndQuality >= 0) {
                rects = arrayOf(expandedRects[3])
            } else {
                rects = arrayOf()
            }
            Logger.debug(TAG, "getExpandedChannelRects:" + rects.joinToString())
            return rects
        }

        fun countReady(): Int {
            return controllers.count { it.ready }
        }

        /**
         * Returns the first match. Several unassigned controllers share -1, so looking up -1 finds
         * the first of them.
         */
        fun findByChannelKey(channelKey: Int): CollaboViewController? {
            return controllers.firstOrNull { it.channelKey == channelKey }
        }

        fun findByUserId(userId: String): CollaboViewController? {
            return controllers.firstOrNull { it.user?.id == userId }
        }

        // In expanded mode the first two slots are served by the expanded controllers
        private fun mapIndex(index: Int): Int {
            return when {
                expanded -> when (index) {
                    0 -> 2
                    1 -> 3
                    else -> index
                }
                else -> index
            }
        }

        /**
         * Same test as countReady() > 0.
         */
        fun hasReadyController() = controllers.any { it.ready }

        fun resetAll() {
            for (controller in controllers) {
                controller.reset()
            }
        }

        /**
         * Drops the view references of every controller and releases the shared ConnectingView
         * items.
         */
        fun hideAll() {
            for (viewController in controllers) {
                viewController.clearViews()
            }
            holders.releaseItems()
        }

        /**
         * For every controller with a channel, stops receiving it, clears the key and shows
         * loading again. With the key now -1, expanded controllers move their user to the
         * ConnectingView item.
         */
        fun stopAll(liveService: YukiLiveService) {
            for (viewController in controllers) {
                if (viewController.channelKey >= 0) {
                    liveService.stopChannelReceiving(viewController.channelKey)
                    viewController.clearChannelKey()
                    viewController.showLoading()
                }
            }
            if (expanded) {
                setAllWide(false)
                liveService.setChannelListLayout(computeExpandedRects(), RectF(0f, 0f, 1f, 0.5f))
            }
        }

        /**
         * Compares by identity and returns the index modulo 2, for example 3 gives 1; returns -1
         * if the controller is not in the pool.
         */
        fun indexOf(controller: CollaboViewController): Int {
            controllers.forEachIndexed { i, viewController ->
                if (viewController === controller) {
                    return i % 2
                }
            }
            return -1
        }

        /**
         * Only the two expanded controllers change width; the parameter means wide, not the pool's
         * expanded flag.
         */
        fun setAllWide(expanded: Boolean) {
            controllers[2].wide = expanded
            controllers[3].wide = expanded
        }

        /**
         * The bounds check uses the raw index before mapping. The mapped controller is marked
         * ready and returned: in expanded mode acquire(1) returns controllers[3].
         */
        fun acquire(index: Int): CollaboViewController {

            if (controllers.size <= index || index < 0) {
                throw IndexOutOfBoundsException("controllers:" + controllers.size + " index" + index)
            }
            controllers[mapIndex(index)].ready = true
            return controllers[mapIndex(index)]
        }

        /**
         * Resets the identical controller if it belongs to the pool and ignores any other.
         */
        fun release(controller: CollaboViewController) {
            for (index in controllers.indices) {
                if (controllers[index] === controller) {
                    controllers[index].reset()
                    return
                }
            }
        }

        /**
         * Resolves a slot like acquire but leaves the ready flag unchanged.
         */
        fun peek(index: Int): CollaboViewController {

            if (controllers.size <= index || index < 0) {
                throw IndexOutOfBoundsException("controllers:" + controllers.size + " index" + index)
            }
            return controllers[mapIndex(index)]
        }
    }

    /**
     * Supplies the frame bitmaps for a channel at a requested size; either may be null, in which
     * case showVipFrame skips that image.
     */
    interface ChannelBitmapSource {
        fun vipBitmap(width: Int, height: Int): android.graphics.Bitmap?

        fun normalBitmap(width: Int, height: Int): android.graphics.Bitmap?
    }

    companion object {
        private const val TAG = "CollaboViewControllerPool"
    }
}
