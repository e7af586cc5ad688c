/*
 * Manages the overlay shown in place of the camera preview when a live stream switches between
 * video and audio modes. Views are looked up once from the root container at construction and
 * dropped by release. setMode drives the transitions: it slides the root container in or out
 * horizontally, captures and caches a 360p still frame of the no-profile container, and reports
 * that bitmap through a callback, either at once or when the slide-in animation ends. The previous
 * mode is kept so the slide-in only plays when leaving VIDEO. A main-thread coroutine scope loads
 * the animated layer background and is cancelled by release.
 */
package com.linecorp.linecast.p7creator2

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.p7creator.pk.ProfileImageUtils
import com.linecorp.linecast.util.ApngHelper
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.live.R
import com.linecorp.yuki.live.android.model.BroadcastResolution

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

class StillFrameManager {
    /**
     * Weak reference so the manager does not keep the Context alive; the context getter returns
     * null once it has been collected.
     */
    private var contextRef: WeakReference<Context>? = null
    private val rootContainer: ViewGroup
    var profileId: String? = null
    /**
     * Stays 0 unless the profile constructor sets it; setupLayout uses it as the background of the
     * still-frame layout and of the profile container.
     */
    private var backgroundResId: Int = 0

    private var containerWithoutProfile: ViewGroup? = null
    private var containerWithProfile: ViewGroup? = null
    private var profileImageContainer: ViewGroup? = null
    private var profileImage: ImageView? = null
    private var layerImage: ImageView? = null
    private var stillFrameLayout: RelativeLayout? = null

    /**
     * A supervisor job keeps one failed child coroutine from cancelling the others, and cancelling
     * it in release stops everything launched in scope.
     */
    private val job: Job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Mode from the previous setMode call; setModeInternal reads it before setMode overwrites it,
     * to decide whether to slide in from VIDEO.
     */
    private var mode: LiveMode = LiveMode.VIDEO
    
    /**
     * Holds the first captured still frame, which captureStillFrame returns on every later call,
     * so the frame is taken at most once per manager.
     */
    private var cachedBitmap: Bitmap? = null

    /**
     * Only binds views; setupLayout is not called, so no still-frame layout exists until a caller
     * runs it.
     */
    constructor(context: Context, stillFrameContainer: ViewGroup) {
        this.rootContainer = stillFrameContainer
        this.contextRef = WeakReference(context)
        bindViews()
    }

    /**
     * Sets the audio-mode background and builds the broadcast-screen layout right away.
     */
    constructor(context: Context, rootContainer: ViewGroup, profileId: String) {
        this.contextRef = WeakReference(context)
        this.rootContainer = rootContainer
        this.profileId = profileId
        this.backgroundResId = R.drawable.bg_audio_mode

        bindViews()
        setupLayout(true)
    }

    /**
     * Runs the transition against the old mode first and only then stores the new one. It returns
     * the still frame from the AUDIO paths, or null.
     */
    fun setMode(mode: LiveMode, isRecording: Boolean, isPushingStream: Boolean, animationFinished: ((Bitmap) -> Unit)?): Bitmap? {
        val result = setModeInternal(mode, isRecording, isPushingStream, animationFinished)
        this.mode = mode
        return result
    }

    /**
     * Starts the profile image load and hides the profile and layer images. On the broadcast
     * screen it replaces the no-profile container's children with a fresh full-size background
     * layout; otherwise it makes the profile container transparent and invisible.
     */
    fun setupLayout(isBroadcastScreen: Boolean) {
        ImageSize.ProfileM.loadWithDefaults(profileImage, profileId, true)

        val frameLayoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        frameLayoutParams.gravity = Gravity.CENTER

        profileImage?.visibility = View.INVISIBLE
        layerImage?.visibility = View.INVISIBLE

        if (isBroadcastScreen) {
            val layout = RelativeLayout(context)
            layout.layoutParams = frameLayoutParams
            layout.setBackgroundResource(backgroundResId)

            containerWithoutProfile?.run {
                removeAllViews()
                addView(layout)
            }
            stillFrameLayout = layout
            containerWithProfile?.setBackgroundResource(backgroundResId)
            return
        }

        containerWithProfile?.run {
            setBackgroundColor(context.resources.getColor(R.color.common_transparent))
            visibility = View.INVISIBLE
            this.visibility = View.INVISIBLE
        }
    }

    private var expanded = false

    /**
     * Switches the profile container between two states. Expanded is a centred 93dp-tall block
     * with the layer image at MATCH_PARENT; collapsed is a top-aligned WRAP_CONTENT block 150dp
     * down, with the layer height 0 (match constraint). It returns early when views are missing,
     * the state is unchanged, or the params are not the expected FrameLayout and ConstraintLayout
     * types.
     */
    fun setLayoutExpanded(expanded: Boolean) {
        val profileContainer = profileImageContainer ?: return
        val layerImage = layerImage ?: return

        if (this.expanded == expanded) {
            return
        }

        val profileContainerLayoutParams = profileContainer.layoutParams as? FrameLayout.LayoutParams ?: return
        val levelImageLayoutParams = layerImage.layoutParams as? ConstraintLayout.LayoutParams ?: return
        if (expanded) {
            profileContainerLayoutParams.height = DisplayUtil.dpToPx(93f)
            profileContainerLayoutParams.gravity = Gravity.CENTER
            profileContainerLayoutParams.topMargin = 0
            levelImageLayoutParams.height = -1
        } else {
            profileContainerLayoutParams.height = -2
            profileContainerLayoutParams.gravity = Gravity.TOP
            profileContainerLayoutParams.topMargin = DisplayUtil.dpToPx(150f)
            levelImageLayoutParams.height = 0
        }

        profileImageContainer?.layoutParams = profileContainerLayoutParams
        this.layerImage?.layoutParams = levelImageLayoutParams
        this.expanded = expanded
    }

    /**
     * Acts only in the expanded state and scales the 93dp height linearly; for example, progress
     * 0.5 gives dpToPx(46.5). Negative progress is ignored, and values above 1 are not clamped.
     */
    fun setExpandProgress(progress: Float) {
        if (profileImageContainer == null || layerImage == null || !expanded) {
            return
        }

        if (progress < 0) {
            return
        }

        val layoutParams = profileImageContainer?.layoutParams as? FrameLayout.LayoutParams ?: return
        layoutParams.height = DisplayUtil.dpToPx(93f * progress)
        profileImageContainer?.layoutParams = layoutParams
    }

    /**
     * Passing a null bitmap to showBitmap shows the layer and profile images without firing any
     * callback.
     */
    fun showFrame() {
        containerWithProfile?.visibility = View.VISIBLE
        showBitmap(null, null)
    }

    /**
     * Also stops the layer image's animation through ApngHelper.
     */
    fun hideFrame() {
        containerWithProfile?.visibility = View.INVISIBLE
        hideLayerImage()
    }

    fun showStillFrame() {
        containerWithProfile?.visibility = View.INVISIBLE
        containerWithoutProfile?.visibility = View.VISIBLE
        stillFrameLayout?.visibility = View.VISIBLE
    }

    /**
     * Removes children before cancelling the scope and clearing the nullable view fields, so later
     * calls that go through those fields do nothing.
     */
    fun release() {
        containerWithoutProfile?.removeAllViews()
        containerWithProfile?.removeAllViews()
        job.cancel()
        clearViews()
    }

    /**
     * Requires a live context and a non-null profileId; otherwise the !! operator throws
     * NullPointerException.
     */
    fun renderLayouts() {
        standardBitmap = ProfileImageUtils.createProfileBitmap(context!!, R.layout.audio_mode_standard_layout, profileId!!, "Standard")
        expandedBitmap = ProfileImageUtils.createProfileBitmap(context!!, R.layout.audio_mode_expanded_layout, profileId!!, "Expanded")
    }

    /**
     * Set only by renderLayouts, and null until then.
     */
    var standardBitmap: Bitmap? = null
    var expandedBitmap: Bitmap? = null

    private val context: Context?
        get() = contextRef?.get()

    /**
     * findViewById returns null for an absent id, which later code handles with safe calls or
     * early returns.
     */
    private fun bindViews() {
        containerWithoutProfile = rootContainer.findViewById(R.id.container_cache_still_frame_without_profile)
        containerWithProfile = rootContainer.findViewById(R.id.container_cache_still_frame_with_profile)
        profileImageContainer = rootContainer.findViewById(R.id.profile_image_container)
        profileImage = rootContainer.findViewById(R.id.profile)
        layerImage = rootContainer.findViewById(R.id.layer_image)
    }

    private fun clearViews() {
        containerWithoutProfile = null
        containerWithProfile = null
        profileImageContainer = null
        profileImage = null
        layerImage = null
        stillFrameLayout = null
    }

    private fun setModeInternal(mode: LiveMode, isRecording: Boolean, isPushingStream: Boolean, animationFinished: ((Bitmap) -> Unit)?): Bitmap? {
        var bitmap: Bitmap?
        bitmap = null
        when {
            // MULTI_AUDIO while recording only hides the no-profile container. Otherwise both
            // containers are shown, and when coming from VIDEO the container slides in without a
            // bitmap, so the callback never fires.
            mode == LiveMode.MULTI_AUDIO -> when {
                isRecording -> containerWithoutProfile?.visibility = View.INVISIBLE
                else -> {
                    containerWithoutProfile?.visibility = View.VISIBLE
                    containerWithProfile?.visibility = View.VISIBLE

                    if (this.mode == LiveMode.VIDEO) {
                        animateSlide(true, null, animationFinished)
                    }
                }
            }
            mode == LiveMode.AUDIO -> when {
                // AUDIO while recording reuses or captures the frame, hides the no-profile
                // container, shows the layer and profile images, and reports the bitmap at once.
                isRecording -> {
                    bitmap = cachedBitmap ?: captureStillFrame()
                    containerWithoutProfile?.visibility = View.INVISIBLE
                    showBitmap(bitmap, animationFinished)
                }
                else -> {
                    containerWithoutProfile?.visibility = View.VISIBLE
                    containerWithProfile?.visibility = View.VISIBLE
                    // A frame is captured only when no stream is being pushed, so a pushing stream
                    // gets a null result and no callback.
                    bitmap = if (!isPushingStream) {
                        captureStillFrame()
                    } else {
                        null
                    }

                    // Coming from VIDEO, the callback waits for the slide-in to end; from any
                    // other mode it runs immediately. Every mode besides MULTI_AUDIO and AUDIO
                    // slides the container out.
                    if (this.mode == LiveMode.VIDEO) {
                        animateSlide(true, bitmap, animationFinished)
                    } else {
                        if (bitmap != null && animationFinished != null) {
                            animationFinished(bitmap)
                        }
                    }
                }
            }
            else -> animateSlide(false, null, animationFinished)
        }

        return bitmap
    }

    /**
     * Returns the cached frame if there is one. Otherwise it snapshots the no-profile container
     * through its drawing cache, falling back to decoding bg_audio_mode when no cache is produced.
     * The result is passed through createBitmap before the cache is disabled, then center-cropped
     * to 360p and cached.
     */
    private fun captureStillFrame(): Bitmap? {
        cachedBitmap?.let { return it }
        containerWithoutProfile?.isDrawingCacheEnabled = true
        val bitmap = containerWithoutProfile?.drawingCache ?: BitmapFactory.decodeResource(containerWithoutProfile?.resources, R.drawable.bg_audio_mode)

        cachedBitmap = resizeTo360p(Bitmap.createBitmap(bitmap))
        containerWithoutProfile?.isDrawingCacheEnabled = false
        return cachedBitmap
    }

    /**
     * Center-crops to the width and height of the 360p broadcast resolution.
     */
    private fun resizeTo360p(bitmap: Bitmap): Bitmap? {
        return ProfileImageUtils.centerCropBitmap(bitmap, BroadcastResolution.R360p.width, BroadcastResolution.R360p.height)
    }

    /**
     * Slides the whole root container on translationX over 300 ms. Showing runs from one screen
     * width off-screen to 0, using a negative width in RTL layouts so it enters from the left;
     * hiding runs the reverse. For example, on a 1080px-wide LTR screen the show animation goes
     * from 1080 to 0.
     */
    private fun animateSlide(show: Boolean, bitmap: Bitmap?, animationFinished: ((Bitmap) -> Unit)?) {
        if (show) {
            val translateAnimator = ObjectAnimator.ofFloat(
                rootContainer,
                "translationX",
                if (ViewLayoutUtils.isViewRtl(rootContainer)) -DisplayUtil.getScreenWidth().toFloat() else DisplayUtil.getScreenWidth().toFloat(),
                0f
            )
            translateAnimator.duration = 300
            // The listener passes the bitmap to animationFinished only after the slide ends.
            translateAnimator.addListener(StillFrameAnimationListener(bitmap, animationFinished))
            translateAnimator.start()
            return
        }

        val translateAnimator = ObjectAnimator.ofFloat(
            rootContainer,
            "translationX",
            0f,
            if (ViewLayoutUtils.isViewRtl(rootContainer)) -DisplayUtil.getScreenWidth().toFloat() else DisplayUtil.getScreenWidth().toFloat()
        )
        translateAnimator.duration = 300

        translateAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            // The containers are made invisible at the end only if a bitmap was supplied.
            override fun onAnimationEnd(animation: Animator) {
                if (bitmap != null) {
                    containerWithoutProfile?.visibility = View.INVISIBLE
                    containerWithProfile?.visibility = View.INVISIBLE
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })

        translateAnimator.start()
    }

    /**
     * Makes the layer and profile images visible and starts the layer's animated background. It
     * clears the profile container to transparent only while the context is alive, then reports
     * the bitmap if one was given.
     */
    private fun showBitmap(bitmap: Bitmap?, animationFinished: ((Bitmap) -> Unit)?) {
        layerImage?.visibility = View.VISIBLE
        layerImage?.let { loadLayerBackground(it) }

        profileImage?.visibility = View.VISIBLE

        val context = context
        if (context != null) {
            containerWithProfile?.setBackgroundColor(context.resources.getColor(R.color.common_transparent))
        }

        if (bitmap != null) {
            animationFinished?.invoke(bitmap)
        }
    }

    private fun hideLayerImage() {
        layerImage?.let {
            it.visibility = View.INVISIBLE
            ApngHelper.stopView(it)
        }
        profileImage?.visibility = View.INVISIBLE
    }

    /**
     * The load of audio_live_bg.png is tied to scope, which release cancels.
     */
    private fun loadLayerBackground(view: ImageView) {
        view.visibility = View.VISIBLE
        ApngHelper.launchFromUrl(scope, TAG, view.context, COMMENT_LAYER_ASSET_NAME, view, null)
    }

    companion object {
        private const val COMMENT_LAYER_ASSET_NAME = "audio_live_bg.png"
        private const val TAG = "LiveModeTransferManager"
    }
}
