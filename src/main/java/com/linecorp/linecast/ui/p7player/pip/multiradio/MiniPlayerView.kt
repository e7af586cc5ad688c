/*
 * Shows a floating mini player window for multi-radio picture-in-picture by inflating a
 * MiniWindowLayout, adding it to a parent and wiring its frame, close button and dismissal.
 * bindPlayer stores the StorePlayerData that a later tap on the frame uses to open the full
 * player. Both the close button and onDismissed release the app-wide pipPlayer. Translation is
 * applied to the inner frame, and a layout-change listener pushes the frame back down whenever it
 * sits above the window's top space.
 */
package com.linecorp.linecast.ui.p7player.pip.multiradio

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Outline
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.ui.PageNavigator
import com.linecorp.linecast.ui.p7player.pip.PipPlayerView
import com.linecorp.linecast.ui.p7player.pip.StorePlayerData
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.linecast.widget.MiniWindowLayout
import com.linecorp.live.R
import kotlinx.android.extensions.LayoutContainer

class MiniPlayerView(private val context: Context?, private val rootView: ViewGroup?) :
    PipPlayerView, MiniWindowLayout.Callback2, LayoutContainer {

    /**
     * Inflated once on first access with attachToRoot false, so rootView only supplies layout
     * params and the view gets a parent only in attachRootView.
     */
    override val containerView: View? by lazy {
        LayoutInflater.from(context)
            .inflate(R.layout.mini_multi_radio_player, this.rootView, false)
    }
    private var presenter: StorePlayerData? = null

    /**
     * Layout passes happen often, so comparing new and old bounds limits adjustPosition to real
     * changes of the container's bounds.
     */
    private val layoutChangeListener =
        View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom -> if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) adjustPosition(this) }

    override val layerViewGroup: ViewGroup
        get() {
            return containerView!!.findViewById<FrameLayout>(ViewIds.id.layerViewGroup)
        }

    override val subLayerViewGroup: ViewGroup?
        get() {
            return null
        }

    /**
     * Reads from the inner frame, not the container, so it returns exactly what setTranslation
     * wrote, plus any correction from adjustPosition.
     */
    override val translationX: Float
        get() = containerView!!.findViewById<RelativeLayout>(ViewIds.id.miniPlayerFrame).translationX

    override val translationY: Float
        get() = containerView!!.findViewById<RelativeLayout>(ViewIds.id.miniPlayerFrame).translationY

    override fun attachRootView(to: ViewGroup?) {
        StringBuilder("create rootView ").append(to)
        if (to == null) return
        if (context == null) return
        // Removes the view from its current parent first so adding it again below cannot fail
        // because it already has a parent.
        if (containerView != null) {
            (containerView!!.parent as? ViewGroup)?.removeView(containerView)
            to.tag = null
        }
        // Assumes the inflated layout's root is a MiniWindowLayout; any other root type throws
        // ClassCastException here.
        val layout = containerView as MiniWindowLayout
        layout.setCallback(this)
        layout.addOnLayoutChangeListener(layoutChangeListener)
        // Outline clipping exists only from API 21, so older devices show a square frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val frame = containerView!!.findViewById<RelativeLayout>(ViewIds.id.miniPlayerFrame)
            // A 2dp radius converted to pixels; clipToOutline then clips the frame's children to
            // the rounded shape.
            frame.outlineProvider = RoundedOutlineProvider(DisplayUtil.dpToPx(2.0f).toFloat())
            frame.clipToOutline = true
        }
        containerView!!.findViewById<ImageButton>(ViewIds.id.closeButton).setOnClickListener {
            LineCastApp.getInstance().pipPlayer.release()
        }
        containerView!!.findViewById<RelativeLayout>(ViewIds.id.miniPlayerFrame).setOnClickListener {
            val player = presenter
            // With no bound presenter, because bindPlayer was not called or was given null, a tap
            // does nothing.
            if (player != null) {
                // The tap requires the constructor context to be a FragmentActivity.
                val activity = context as FragmentActivity
                val args = player.containerState
                // Changes the bound containerState in place before handing it to the player page.
                args.fromPip = true
                PageNavigator.navigateToPlayer(activity, args)
            }
        }
        to.addView(containerView)
    }

    override fun bindSubPlayer() {
    }

    override fun bindPlayer(scope: ViewGroup?, scene: StorePlayerData?) {
        presenter = scene
    }

    override fun detachRootView() {
        // Removes the view only from the constructor's rootView, so it stays attached if
        // attachRootView was given a different parent.
        if (rootView != null && containerView != null) {
            containerView!!.removeOnLayoutChangeListener(layoutChangeListener)
            rootView.removeView(containerView)
            rootView.tag = null
        }
    }

    override fun onDismissed() {
        // Posting to the main looper runs the release on the main thread after the current
        // dismissal callback has returned, whatever thread calls onDismissed.
        Handler(Looper.getMainLooper()).post(StopPlayerTask)
    }

    override fun hide() {
    }

    override fun showMainPlayer() {
    }

    override fun updateVideoSize(width: Int, height: Int, aspectRatio: Float) {
    }

    override fun updateSubVideoSize(width: Int, height: Int, aspectRatio: Float) {
    }

    override fun setTranslation(x: Float, y: Float) {
        StringBuilder("translate x ").append(x).append(" y ").append(y).append(' ')
        val frame = containerView!!.findViewById<RelativeLayout>(ViewIds.id.miniPlayerFrame)
        frame.translationX = x
        frame.translationY = y
    }

    override fun resume() {
    }

    override fun pause() {
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    internal class RoundedOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
        /**
         * Reused on every outline query instead of allocating new Rects each time.
         */
        private val globalRect = Rect()
        private val outlineRect = Rect()

        override fun getOutline(view: View, outline: Outline) {
            // Takes only width and height from the visible global rect, so a frame partly off
            // screen gets an outline smaller than its full size.
            view.getGlobalVisibleRect(globalRect)
            outlineRect.set(0, 0, globalRect.right - globalRect.left - 0, globalRect.bottom - globalRect.top - 0)
            outline.setRoundRect(outlineRect, radius)
        }
    }

    /**
     * Holds no state, so one shared instance can be posted any number of times.
     */
    private object StopPlayerTask : Runnable {
        override fun run() {
            LineCastApp.getInstance().pipPlayer.release()
        }
    }

    companion object {

        // Moves the mini player back down when it ends up above the window's top space.
        private fun adjustPosition(view: MiniPlayerView) {
            if (view.containerView == null || view.containerView!!.findViewById<RelativeLayout>(ViewIds.id.miniPlayerFrame) == null) return
            val frame = view.containerView!!.findViewById<RelativeLayout>(ViewIds.id.miniPlayerFrame)

            val newTranslateY: Float

            // frame.y is left plus translationY; for example, with topSpace 100, a layout top of
            // 100 and a translationY of -60, y is 40, the new translationY is -60 + 100 - 40 = 0,
            // and y becomes exactly 100.
            val windowY = frame.y
            val topSpace = (view.containerView as MiniWindowLayout).topSpace

            // The frame is only pushed down; a frame at or below topSpace is left unchanged.
            if (windowY < topSpace) newTranslateY =
                frame.translationY + topSpace - windowY else return
            frame.translationY = newTranslateY
        }
    }
}
