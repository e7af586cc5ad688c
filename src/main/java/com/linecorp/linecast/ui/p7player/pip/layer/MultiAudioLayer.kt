/*
 * Fills the multi-audio layer view when it is shown. It applies the message's background resource,
 * then fills the profile ImageView from the first available source: a ready bitmap, a URL loaded
 * through ImageLoader with a circle-border transformation, or a default drawable. The URL load
 * finishes asynchronously in ProfileImageTarget, which also falls back to the default drawable on
 * failure.
 */
package com.linecorp.linecast.ui.p7player.pip.layer

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.util.image.CircleBorderTransformation
import com.linecorp.linecast.util.image.ImageLoader
import com.linecorp.live.R

class MultiAudioLayer(manager: LayerManager) : BaseLayerUI(manager) {

    override fun getLayoutResId(): Int = R.layout.multi_audio_layer_layout

    override fun showLayer(group: ViewGroup, data: LayerManager.LayerMessageData) {
        super.showLayer(group, data)
        // If there is no layer view after super.showLayer, there is nothing to fill, so the method
        // returns silently.
        val layer = layerView ?: return

        val background = data.backgroundType
        // A null background type leaves the view's current background unchanged.
        if (background != null) {
            layer.setBackgroundResource(background.resId)
        }

        val profileImage: ImageView? = layer.findViewById(R.id.profile)
        if (profileImage != null) {
            val bitmap = data.backgroundBitmap

            // A bitmap already carried in the message takes priority, so no network load is
            // started.
            if (bitmap != null) {
                profileImage.setImageBitmap(bitmap)
            } else {
                val url = data.backgroundUrl
                // TextUtils.isEmpty treats both a null URL and an empty URL as missing, and both
                // show the default profile drawable.
                if (TextUtils.isEmpty(url)) {
                    profileImage.setImageResource(R.drawable.img_live_profile_default_02)
                } else {
                    // The URL is built from the CoverS size, while the placeholder and error
                    // images come from ProfileM.
                    ImageLoader.loadBitmap(LineCastApp.getInstance(), ImageSize.CoverS.toUrl(url),
                            ImageSize.ProfileM.placeholderRes, ImageSize.ProfileM.errorRes,
                            CircleBorderTransformation(group.context), ProfileImageTarget(profileImage))
                }
            }
        }
    }

    /**
     * This Glide target keeps a strong reference to the ImageView and writes the decoded bitmap
     * into it.
     */
    class ProfileImageTarget(private val view: ImageView) : SimpleTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
            view.setImageBitmap(resource as Bitmap?)
        }

        override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
            super.onLoadFailed(e, errorDrawable)
            // A failed load shows the same default drawable as the empty-URL case.
            view.setImageResource(R.drawable.img_live_profile_default_02)
        }
    }
}
