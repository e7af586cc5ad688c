/*
 * Adds the session's access token as a header to Glide image requests, through one shared, lazily
 * created instance.
 */
package com.linecorp.linecast.ui.dm.support

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.linecorp.linecast.LineCastApp

class RequestImageToken : Headers {

    override fun getHeaders(): Map<String, String> {
        // Rebuilt on each call, so later loads pick up the current session token.
        return HashMap<String, String>().apply {
            this["X-Line-Live-AccessToken"] = LineCastApp.getSession().apiToken
        }
    }

    companion object {
        val instance by lazy { RequestImageToken() }

        fun createGlideUrl(url: String): GlideUrl = GlideUrl(url, instance)

        fun isHttpUrl(url: String) = url.startsWith("http")
    }
}
