/*
 * Inflates a loading overlay with an image and a close button, which callers show, hide and wire
 * up. It remembers the last image URL it loaded, so repeated calls with the same URL do not reload
 * the image.
 */
package com.linecorp.linecast.ui.p7player

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import com.linecorp.live.R
import com.linecorp.linecast.util.image.ImageLoader
import kotlinx.android.synthetic.main.view_player_loading.view.*

class PlayerLoadingView(context: Context) : FrameLayout(context) {

    // Set only after a load is started, so it names the image most recently requested.
    private var currentImageUrl: String? = null;

    init {
        inflate(context, R.layout.view_player_loading, this)
    }

    fun setLoading(loadingImageUrl: String?) {
        loadingImageUrl?.let {
            // A null or empty URL leaves the current image in place, and a URL equal to the last
            // one skips the reload.
            if (it.isNotEmpty() && currentImageUrl != it) {
                ImageLoader.load(it, loadingImage)
                currentImageUrl = it
            }
        }

    }



    fun showLoading() {
        loadingRoot.visibility = View.VISIBLE
    }

    fun hideLoading() {
        loadingRoot.visibility = View.GONE
    }

    fun setCloseListener(listener: View.OnClickListener) {
        close_btn.setOnClickListener(listener)
    }

    fun getDrawable(): Drawable? {
        // Returns whatever drawable the image view holds at the moment, or null if nothing has
        // been set yet.
        return loadingImage.drawable
    }

}
