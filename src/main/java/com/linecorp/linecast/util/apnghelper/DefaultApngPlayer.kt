package com.linecorp.linecast.util.apnghelper

import android.net.Uri
import android.widget.ImageView
import com.apng.core.ApngDrawable
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.filedownloader.DownloadHelper
import com.linecorp.linecast.util.apnghelper.IApngPlayer.ApngAnimationListener
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * The player ApngHelper uses. A URL is downloaded once through DownloadHelper into
 * ApngTempFileManager's "tempAImage" folder under its cache key and played from there; a file
 * already there is played again unless reload is asked for.
 */
class DefaultApngPlayer : IApngPlayer {

    override suspend fun playFromUrl(name: String?, url: String, view: ImageView?, listener: ApngAnimationListener?,
                                     recycle: Boolean, recycleAllFrames: Boolean) {
        // ApngHelper passes the source URL first and the cache key second; reload arrives as
        // recycleAllFrames.
        val source = name ?: return
        val context = LineCastApp.getInstance()
        val cached = File(File(ApngTempFileManager.getTempDir(context), TEMP_DIR), url)
        val file = if (cached.exists() && !recycleAllFrames) cached else download(source, url)
        if (file == null) {
            return
        }
        playFromFile(source, file, view, listener, recycle, recycleAllFrames)
    }

    override suspend fun playFromFile(name: String?, file: File, view: ImageView?, listener: ApngAnimationListener?,
                                      recycle: Boolean, recycleAllFrame: Boolean) {
        val drawable = withContext(Dispatchers.IO) { ApngDrawable.decode(file) } ?: return
        withContext(Dispatchers.Main) {
            view?.setImageDrawable(drawable)
            listener?.onLoaded(drawable)
            if (listener?.onLoadComplete(drawable) == ApngAnimationListener.LoadCompleteAction.Canceled) {
                return@withContext
            }
            drawable.start()
            listener?.onStart()
            listener?.onFrame(drawable)
            // The default image is the only frame, so one pass ends at once; a looping play keeps
            // running until stop or clear.
            if (!recycle) {
                drawable.stop()
                listener?.onEnd()
            }
        }
    }

    private suspend fun download(url: String, cacheKey: String): File? = suspendCancellableCoroutine { cont ->
        val context = LineCastApp.getInstance()
        val id = DownloadHelper.enqueue(context, cacheKey, Uri.parse(url))
        if (id < 0) {
            // The download manager refused the request.
            cont.resume(null)
            return@suspendCancellableCoroutine
        }
        ApngTempFileManager.callbacks[id] = Pair("$TEMP_DIR/$cacheKey", listOf<(File?) -> Unit>({ file -> cont.resume(file) }))
    }

    override fun stop() {
    }

    override fun clear(iv: ImageView?) {
        val d = iv?.drawable
        if (d is ApngDrawable) {
            d.stop()
        }
        iv?.setImageDrawable(null)
    }

    override fun isPlaying(iv: ImageView?): Boolean {
        val d = iv?.drawable
        return d is ApngDrawable && d.isRunning
    }

    companion object {
        private const val TEMP_DIR = "tempAImage"
    }
}
