/*
 * Routes APNG playback requests to one shared player that stays null until init runs. Before init,
 * every play, stop and query call does nothing: the play calls return null and isPlaying returns
 * false. The suspend play methods wait for the player's work to finish. The launch and start
 * methods wrap those calls in a new Job on a scope the caller supplies.
 */
package com.linecorp.linecast.util

import android.content.Context
import android.widget.ImageView
import com.apng.core.ApngDrawable
import com.apng.core.ApngLogger
import com.linecorp.linecast.config.FeatureFlags
import com.linecorp.linecast.util.apnghelper.DefaultApngPlayer
import com.linecorp.linecast.util.apnghelper.IApngPlayer
import com.linecorp.linecast.util.apnghelper.IApngPlayer.ApngAnimationListener
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

object ApngHelper {
    /**
     * Set only by init; while it is unset, the null-safe calls below make every operation a no-op.
     */
    private var player: IApngPlayer? = null

    @JvmStatic
    fun init(context: Context) {
        player = DefaultApngPlayer()

        ApngDrawable.init(context, "2.9.5")
        // The flag's value is read once here, so a later change to it takes effect only after init
        // runs again.
        ApngLogger.enabled = FeatureFlags.enableApngLog.value
    }

    @JvmStatic
    suspend fun playFromUrl(
        url: String,
        context: Context,
        cacheKey: String,
        applyTo: ImageView?,
        listener: ApngAnimationListener? = null,
        loop: Boolean = false,
        reload: Boolean = false
    ): Unit? = coroutineScope {
        // coroutineScope makes the caller suspend until this call and any coroutines it starts in
        // the scope finish; the result is null when init has not run.
        player?.playFromUrl(cacheKey, url, applyTo, listener, loop, reload)
    }

    @JvmStatic
    suspend fun playFromFile(
        url: String,
        file: File,
        applyTo: ImageView?,
        listener: ApngAnimationListener?,
        loop: Boolean,
        reload: Boolean
    ): Unit? = coroutineScope {
        player?.playFromFile(url, file, applyTo, listener, loop, reload)
    }

    @JvmStatic
    @JvmOverloads
    fun launchFromUrl(
        scope: CoroutineScope,
        url: String,
        context: Context,
        cacheKey: String,
        applyTo: ImageView?,
        listener: ApngAnimationListener?,
        reload: Boolean = false
    ): Job = scope.launch {
        // Looping is fixed to false here, so looped playback needs playFromUrl directly.
        playFromUrl(url, context, cacheKey, applyTo, listener, false, reload)
    }

    @JvmStatic
    fun stop() {
        player?.stop()
    }

    @JvmStatic
    fun stopView(imageView: ImageView?) {
        player?.clear(imageView)
    }

    @JvmStatic
    fun isPlaying(imageView: ImageView?): Boolean {
        return player?.isPlaying(imageView) ?: false
    }

    @JvmStatic
    fun launchFromFile(
        scope: CoroutineScope,
        url: String,
        file: File,
        applyTo: ImageView?,
        listener: ApngAnimationListener?
    ): Job = scope.launch {
        // Both loop and reload are fixed to false here.
        playFromFile(url, file, applyTo, listener, false, false)
    }

    /**
     * Delegates to launchFromUrl with reload left at its default of false.
     */
    @JvmStatic
    @JvmOverloads
    fun startFromUrl(
        scope: CoroutineScope,
        url: String,
        context: Context,
        cacheKey: String,
        applyTo: ImageView?,
        listener: ApngAnimationListener?
    ): Job = launchFromUrl(scope, url, context, cacheKey, applyTo, listener)

    @JvmStatic
    @JvmOverloads
    fun startFromFile(
        scope: CoroutineScope,
        url: String,
        file: File,
        applyTo: ImageView?,
        listener: ApngAnimationListener?
    ): Job = launchFromFile(scope, url, file, applyTo, listener)
}
