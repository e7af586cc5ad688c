/*
 * Contract for playing animated PNGs from a url or a file into an ImageView. A listener receives
 * load, start, frame, end and error events. The play calls suspend, so callers must run them
 * inside a coroutine.
 */
package com.linecorp.linecast.util.apnghelper

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.Keep
import java.io.File

interface IApngPlayer {
    suspend fun playFromUrl(
        name: String?, url: String, view: ImageView?, listener: ApngAnimationListener?,
        recycle: Boolean, recycleAllFrames: Boolean
    )

    suspend fun playFromFile(
        name: String?, file: File, view: ImageView?, listener: ApngAnimationListener?,
        recycle: Boolean, recycleAllFrame: Boolean
    )

    fun stop()
    fun clear(iv: ImageView?)
    fun isPlaying(iv: ImageView?): Boolean

    interface ApngAnimationListener {
        fun onLoaded(drawable: Drawable)
        fun onStart()
        fun onFrame(drawable: Drawable)
        fun onEnd()
        fun onError(drawable: Drawable)

        @Keep
        @Suppress("EnumEntryName")
        enum class LoadCompleteAction {
            Done, Canceled
        }

        fun onLoadComplete(drawable: Drawable): LoadCompleteAction
    }

    /**
     * Open base class whose methods do nothing and whose onLoadComplete returns Done, so
     * subclasses override only the events they need.
     */
    open class NoOpApngAnimationListener : ApngAnimationListener {
        override fun onLoaded(drawable: Drawable) {}
        override fun onStart() {}
        override fun onFrame(drawable: Drawable) {}
        override fun onEnd() {}
        override fun onError(drawable: Drawable) {}
        override fun onLoadComplete(drawable: Drawable): ApngAnimationListener.LoadCompleteAction {
            return ApngAnimationListener.LoadCompleteAction.Done
        }
    }
}
