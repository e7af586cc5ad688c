/*
 * Direct-message images are served only to the signed-in user: remote image URLs are loaded
 * through a GlideUrl that carries the same access token and user agent as the app's API requests.
 * Local paths and content URIs are loaded as they are.
 */
package com.linecorp.linecast.ui.dm.support

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.network.UserAgentProvider

object ImageRequestHeaders {

    @JvmStatic
    fun isHttpUrl(url: String?): Boolean {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"))
    }

    @JvmStatic
    fun createGlideUrl(url: String): GlideUrl {
        val headers = LazyHeaders.Builder()
            .addHeader("User-Agent", UserAgentProvider.getUserAgent())
        LineCastApp.getSession().apiToken?.let { headers.addHeader("X-Line-Live-AccessToken", it) }
        return GlideUrl(url, headers.build())
    }
}
