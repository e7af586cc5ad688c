/*
 * Plays APNG images into an ImageView from an asset path or a file, implementing IApngPlayer over
 * ApngDrawable and the h loader. Each play call first reuses a drawable that already shows the
 * same URI. Otherwise it starts a load on the main thread, with callbacks that forward events to
 * the caller's listener and cancel a per-call ApngJobHolder. The call then suspends on a
 * Default-dispatcher wait built from that holder, and clears the view when the wait yields true or
 * when the coroutine is cancelled. stop() hands the cache keys to temp-file cleanup, and clear()
 * stops and detaches any ApngDrawable.
 */
package com.linecorp.linecast.util.apnghelper

import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.d.a.e_2
import com.d.a.f_2
import com.d.a.h
import com.d.a.j
import com.kris520.apngdrawable.ApngDrawable
import com.linecorp.linecast.config.FeatureFlags
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.util.ApngJobHolder
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each play call creates its own ApngJobHolder, so calls on different views do not share a holder.
 */
class KrisApngPlayer : IApngPlayer {

    /**
     * Keys are read only in stop(), which copies them while holding the lock on this player.
     */
    private val cache = HashMap<String, Int>()

    override suspend fun playFromUrl(from: String?,
                                     url: String,
                                     imageView: ImageView?,
                                     listener: ApngAnimationListener?,
                                     autoStart: Boolean,
                                     useCache: Boolean) = coroutineScope {

        // When the view already shows an ApngDrawable whose c equals the URI this call would load,
        // a(autoStart) and e() are called on it and the function returns. No load or wait happens,
        // so the listener gets no callbacks.
        val d = imageView?.drawable
        if (d is ApngDrawable && d.c == Uri.parse(f_2.a_2.ASSETS.b(url))) {
            d.a(autoStart)
            d.e()

            return@coroutineScope
        }

        // Shared between the load callbacks and the wait after the load. The j end callback b,
        // load failure, a Canceled action and a non-ApngDrawable result all call cancel() on it.
        val jobHolder = ApngJobHolder()
        try {
            // The load is started on the main thread because it touches the ImageView, which
            // Android allows only from the main thread.
            withContext(Dispatchers.Main) {
                if (FeatureFlags.enableApngLog.value) Logger.debug("KrisApngPlayer", "playAsset(+) $url, from ($from)")

                // The inner j callbacks map to the listener as coded: a(b) to onLoaded, b(b) to
                // onEnd, a() to onEnd and c(b) to onError.
                h.a(f_2.a_2.ASSETS.b(url), imageView, object : e_2(object : j {
                    override fun a(b: ApngDrawable) {
                        if (FeatureFlags.enableApngLog.value) Logger.debug("KrisApngPlayer", "onAnimationStart $url, from ($from)")

                        listener?.onLoaded(b)
                    }

                    // This is the only j callback that cancels the holder; a() and c() forward to
                    // the listener without touching it.
                    override fun b(b: ApngDrawable) {
                        if (FeatureFlags.enableApngLog.value) Logger.debug("KrisApngPlayer", "onAnimationEnd $url, from ($from)")

                        jobHolder.cancel()

                        listener?.onEnd()
                    }

                    override fun a() {
                        if (FeatureFlags.enableApngLog.value) Logger.debug("KrisApngPlayer", "onAnimationRestart, from ($from)")

                        listener?.onEnd()
                    }

                    override fun c(b: ApngDrawable) {
                        if (FeatureFlags.enableApngLog.value) Logger.debug("KrisApngPlayer", "onAnimationRepeat $url, from ($from)")

                        listener?.onError(b)
                    }
                }) {
                    // A load failure cancels the holder first, then calls listener.onStart.
                    override fun a(reason: String?) {
                        if (FeatureFlags.enableApngLog.value) Logger.debug("KrisApngPlayer", "onLoadFailed $reason, from ($from)")

                        jobHolder.cancel()

                        listener?.onStart()
                    }

                    override fun a(imageUri: String?, view: ImageView?, loadedImage: Drawable) {
                        if (FeatureFlags.enableApngLog.value) Logger.debug("KrisApngPlayer", "onLoadingComplete $imageUri, from ($from)")

                        // A null listener gives a null action which, like any action other than
                        // Canceled, falls through to super.a.
                        val action = listener?.onLoadComplete(loadedImage)
                        when (action) {
                            // Returning here skips super.a and the autoStart call, so the loaded
                            // drawable is not handed on.
                            ApngAnimationListener.LoadCompleteAction.Canceled -> {
                                jobHolder.cancel()
                                return
                            }
                        }

                        super.a(imageUri, view, loadedImage)

                        // A drawable that is not an ApngDrawable cannot take autoStart, so the
                        // holder is cancelled instead.
                        if (loadedImage is ApngDrawable) {
                            loadedImage.a(autoStart)
                        } else {
                            jobHolder.cancel()
                        }
                    }
                }, useCache)
            }

            // Suspends off the main thread on a wait built from the holder. A true result clears
            // the view, and NonCancellable lets that clearing finish even if this coroutine is
            // cancelled at that moment.
            if (withContext(Dispatchers.Default, ReleaseSuspendLambda(jobHolder))) {
                withContext(Dispatchers.Main + NonCancellable) {
                    clear(imageView)
                }
            }

            if (FeatureFlags.enableApngLog.value) Logger.debug("KrisApngPlayer", "playAsset(-) $url, from ($from)")
        } catch (e: CancellationException) {
            withContext(Dispatchers.Main + NonCancellable) { clear(imageView) }
            if (FeatureFlags.enableApngLog.value) Logger.debug("KrisApngPlayer", "playAsset(-) cancelled:$url, from ($from)")
        }
     }

    /**
     * Follows the same flow as playFromUrl, but uses a file URI built from the absolute path,
     * returns early for a missing file and waits on ReleaseSuspendLambdaAlt.
     */
    override suspend fun playFromFile(from: String?,
                                      file: File,
                                      imageView: ImageView?,
                                      listener: IApngPlayer.ApngAnimationListener?,
                                      autoStart: Boolean,
                                      useCache: Boolean) = coroutineScope {

        // A missing file only logs a warning: no listener callback fires and the view keeps its
        // current drawable.
        if (!file.exists()) {
            if (FeatureFlags.enableApngLog.value) Logger.warn("KrisApngPlayer", "playFile - not exists (${file.absolutePath}), from ($from)")

            return@coroutineScope
        }

        val d = imageView?.drawable
        // Applies the same reuse check, compared against the FILE form of the absolute path.
        if (d is ApngDrawable && d.c == Uri.parse(f_2.a_2.FILE.b(file.absolutePath))) {
            d.a(autoStart)
            d.e()

            return@coroutineScope
        }

        val jobHolder = ApngJobHolder()
        try {
            withContext(Dispatchers.Main) {
                if (FeatureFlags.enableApngLog.value) Logger.debug("KrisApngPlayer", "playFile(+) $file, from ($from)")

                h.a(f_2.a_2.FILE.b(file.absolutePath), imageView, object : e_2(object : j {
                    override fun a(b: ApngDrawable) {
                        if (FeatureFlags.enableApngLog.value) Logger.debug("KrisApngPlayer", "onAnimationStart, from ($from)")

                        listener?.onLoaded(b)
                    }

                    override fun b(b: ApngDrawable) {
                        if (FeatureFlags.enableApngLog.value) Logger.debug("KrisApngPlayer", "onAnimationEnd, from ($from)")

                        jobHolder.cancel()

                        listener?.onEnd()
                    }

                    override fun a() {
                        if (FeatureFlags.enableApngLog.value) Logger.debug("KrisApngPlayer", "onAnimationRestart, from ($from)")

                        listener?.onEnd()
                    }

                    override fun c(b: ApngDrawable) {
                        if (FeatureFlags.enableApngLog.value) Logger.debug("KrisApngPlayer", "onAnimationRepeat, from ($from)")

                        listener?.onError(b)
                    }
                }) {
                    // Unlike in playFromUrl, reason and imageUri are declared non-null here.
                    override fun a(reason: String) {
                        if (FeatureFlags.enableApngLog.value) Logger.debug("KrisApngPlayer", "onLoadFailed $reason, from ($from)")

                        jobHolder.cancel()

                        listener?.onStart()
                    }

                    override fun a(imageUri: String, view: ImageView?, loadedImage: Drawable) {
                        if (FeatureFlags.enableApngLog.value) Logger.debug("KrisApngPlayer", "onLoadingComplete $imageUri, from ($from)")

                        val action = listener?.onLoadComplete(loadedImage)
                        when (action) {
                            ApngAnimationListener.LoadCompleteAction.Canceled -> {
                                jobHolder.cancel()
                                return
                            }
                        }

                        super.a(imageUri, view, loadedImage)

                        if (loadedImage is ApngDrawable) {
                            loadedImage.a(autoStart)
                        } else {
                            jobHolder.cancel()
                        }
                    }
                }, useCache)
            }

            // A true result from the file wait clears the view, under the same NonCancellable rule
            // as in playFromUrl.
            if (withContext(Dispatchers.Default, ReleaseSuspendLambdaAlt(jobHolder))) {
                withContext(Dispatchers.Main + NonCancellable) {
                    clear(imageView)
                }
            }

            if (FeatureFlags.enableApngLog.value) Logger.debug("KrisApngPlayer", "playFile(-) $file, from ($from)")
        } catch (e: CancellationException) {
            withContext(Dispatchers.Main + NonCancellable) { clear(imageView) }
            if (FeatureFlags.enableApngLog.value) Logger.debug("KrisApngPlayer", "playFile(-) cancelled:$file, from ($from)")
        }
    }

    override fun stop() {
        // Returns at once, because the work runs in a new IO-dispatcher scope that is not tied to
        // any caller, so callers cannot await it.
        CoroutineScope(Dispatchers.IO).launch {
            // Copying the keys under the lock means cleanup works on a snapshot rather than the
            // live map; the Int values are dropped.
            val list = synchronized(this@KrisApngPlayer) {
                cache.mapTo(arrayListOf(), { (k) -> k })
            }
            ApngTempFileManager.cleanupTempFiles(list)

            // Runs only after the temp-file cleanup has returned.
            h.a()
        }
    }

    /**
     * Stops an ApngDrawable and calls a() on it before detaching it; other drawables are only
     * detached, and a null view makes this a no-op. It touches the view, so it must run on the
     * main thread, as the play calls ensure with Dispatchers.Main.
     */
    override fun clear(imageView: ImageView?) {
        val d = imageView?.drawable
        if (d is ApngDrawable) {
            d.stop()
            d.a()
        }

        imageView?.setImageDrawable(null)
    }

    /**
     * Returns false for a null view or a non-APNG drawable; otherwise it reports the drawable's
     * isRunning.
     */
    override fun isPlaying(imageView: ImageView?): Boolean {
        val d = imageView?.drawable
        return (d is ApngDrawable) && d.isRunning
    }

    companion object
}
