/*
 * Produces bitmaps for PK profile displays. centerCropBitmap scales a bitmap to cover the
 * requested size and cuts out its center, recycling intermediate bitmaps. createProfileBitmap
 * renders a layout off screen at a fixed size into a bitmap and returns it at once. When Glide
 * finishes loading the circular profile image, the same bitmap is redrawn and cached by key.
 */
package com.linecorp.linecast.p7creator.pk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.linecast.ui.common.component.FrameContainer
import com.linecorp.linecast.util.image.CircleBorderTransformation
import com.linecorp.live.R
import java.util.WeakHashMap
import kotlin.math.max

object ProfileImageUtils {

    private val cache = WeakHashMap<String, Bitmap>()

    @JvmStatic
    fun centerCropBitmap(inputBitmap: Bitmap?, outW: Int, outH: Int): Bitmap? {
        if (inputBitmap == null) {
            return null
        }
        val scale = if (inputBitmap.width < inputBitmap.height) {
            outW.toFloat() / inputBitmap.width
        } else {
            outH.toFloat() / inputBitmap.height
        }
        var mx: Matrix? = Matrix().apply { setScale(scale, scale) }
        val inW = inputBitmap.width
        val inH = inputBitmap.height

        val f1 = inW.toFloat()
        val f2 = inH.toFloat()
        val f3 = outW.toFloat()
        val f4 = outH.toFloat()
        // a scale between 0.9 and 1.0 is close enough to skip rescaling
        if (f1 / f2 > f3 / f4) {
            val ratio = f4 / f2
            if (ratio < 0.9f || ratio > 1.0f) {
                mx!!.setScale(ratio, ratio)
            } else {
                mx = null
            }
        } else {
            val ratio = f3 / f1
            if (ratio < 0.9f || ratio > 1.0f) {
                mx!!.setScale(ratio, ratio)
            } else {
                mx = null
            }
        }
        val outlineBitmap = mx?.let {
            Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.width, inputBitmap.height, it, true)
        } ?: inputBitmap
        // createBitmap can hand back its source, so recycling happens only when a distinct bitmap
        // was made.
        if (outlineBitmap != inputBitmap) {
            inputBitmap.recycle()
        }

        val deltaX = outlineBitmap.width - outW
        val deltaY = outlineBitmap.height - outH
        // A negative delta is clamped to 0, so the crop starts at the edge.
        val centerCode = Bitmap.createBitmap(
            outlineBitmap,
            (max(0, deltaX)) / 2, max(0, deltaY) / 2,
            outW, outH
        )
        if (centerCode != outlineBitmap) {
            outlineBitmap.recycle()
        }
        return centerCode
    }

    @JvmStatic
    fun createProfileBitmap(context: Context, layoutRes: Int, imageUrl: String, cacheKey: String): Bitmap {
        val found = cache[cacheKey]
        if (null != found) {
            return found
        }

        val container = FrameContainer(context)
        View.inflate(container.context, layoutRes, container).findViewById<ImageView>(R.id.profile).let { profileView ->
            val width = DisplayUtil.dpToPx(240)
            val height = DisplayUtil.dpToPx(424)
            val widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            container.measure(widthSpec, heightSpec)
            container.layout(0, 0, width, height)

            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // This first draw shows the layout with whatever the profile view holds before
            // loading, and this bitmap is what the caller receives.
            container.draw(Canvas(bitmap))


            Glide.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.img_live_profile_default_03)
                .error(R.drawable.img_live_profile_default_03)
                .dontAnimate()
                .bitmapTransform(CircleBorderTransformation(context))
                .into(object : GlideDrawableImageViewTarget(profileView) {
                    override fun onResourceReady(resource: GlideDrawable, transition: GlideAnimation<in GlideDrawable>?) {
                        super.onResourceReady(resource, transition)
                        // The loaded drawable also becomes the view's background before the
                        // container is drawn again into the same bitmap. The caller's bitmap
                        // therefore changes in place, and it enters the cache only on this success
                        // path.
                        profileView.background = resource
                        // reload bitmap
                        val canvas2 = Canvas(bitmap)
                        container.draw(canvas2)
                        cache[cacheKey] = bitmap
                    }
                })

            return bitmap
        }
    }

}
