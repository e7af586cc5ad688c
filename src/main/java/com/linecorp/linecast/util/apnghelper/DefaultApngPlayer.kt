package com.linecorp.linecast.util.apnghelper

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.apng.core.ApngDrawable
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.util.apnghelper.IApngPlayer.ApngAnimationListener
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The player ApngHelper uses. name only tags the caller; url is a path in the app's assets, such
 * as "level/user_level_1.png", as in KrisApngPlayer.
 */
class DefaultApngPlayer : IApngPlayer {

    override suspend fun playFromUrl(name: String?, url: String, view: ImageView?, listener: ApngAnimationListener?,
                                     recycle: Boolean, recycleAllFrames: Boolean) {
        // An asset that can't be opened is a failed load, as for the renderer: the view stays as it is.
        val drawable = withContext(Dispatchers.IO) {
            try {
                LineCastApp.getInstance().assets.open(url).use { ApngDrawable.decode(it) }
            } catch (e: java.io.IOException) {
                null
            }
        }
        play(drawable, view, listener, recycle)
    }

    override suspend fun playFromFile(name: String?, file: File, view: ImageView?, listener: ApngAnimationListener?,
                                      recycle: Boolean, recycleAllFrame: Boolean) {
        val drawable = withContext(Dispatchers.IO) { ApngDrawable.decode(file) }
        play(drawable, view, listener, recycle)
    }

    /**
     * The default image is the only frame the renderer shows, so one pass ends at once; a looping
     * play keeps running until stop or clear.
     */
    private suspend fun play(drawable: ApngDrawable?, view: ImageView?, listener: ApngAnimationListener?, loop: Boolean) {
        withContext(Dispatchers.Main) {
            // A file that is no image leaves the view as it is; onStart is the callers' failed
            // load (as KrisApngPlayer's onLoadFailed), onLoaded their start.
            if (drawable == null) {
                listener?.onStart()
                return@withContext
            }
            view?.setImageDrawable(drawable)
            listener?.onLoaded(drawable)
            if (listener?.onLoadComplete(drawable) == ApngAnimationListener.LoadCompleteAction.Canceled) {
                return@withContext
            }
            drawable.start()
            listener?.onFrame(drawable)
            if (!loop) {
                drawable.stop()
                listener?.onEnd()
            }
        }
    }

    override fun stop() {
    }

    override fun clear(iv: ImageView?) {
        val d: Drawable? = iv?.drawable
        if (d is ApngDrawable) {
            d.stop()
        }
        iv?.setImageDrawable(null)
    }

    override fun isPlaying(iv: ImageView?): Boolean {
        val d = iv?.drawable
        return d is ApngDrawable && d.isRunning
    }
}
