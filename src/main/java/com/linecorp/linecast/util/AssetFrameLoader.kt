package com.linecorp.linecast.util

import android.content.Context
import android.widget.ImageView
import com.linecorp.linecast.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Plays an animated PNG from the app's assets on an image view, looping until the calling
 * coroutine is cancelled. The asset is copied to a file first (see [AssetFileUtils]).
 */
object AssetFrameLoader {

    @JvmStatic
    suspend fun load(tag: String, context: Context, assetPath: String, imageView: ImageView?) {
        val file = withContext(Dispatchers.IO) { AssetFileUtils.extractAsset(context, assetPath) }
        if (file == null) {
            Logger.warn(tag, "asset not found: $assetPath")
            return
        }
        ApngHelper.playFromFile(assetPath, file, imageView, null, true, false)
    }
}
