/*
 * Supplies channel frame bitmaps decoded from two drawable resources, each scaled to the requested
 * size and cached in its own field. A cache is rebuilt when it is missing, has been recycled, or
 * has a different size. For example, a call for 720x1280 after one for 360x640 recycles the
 * 360x640 bitmap first. Callers must therefore stop using a returned bitmap once they ask for
 * another size.
 */
package com.linecorp.linecast.ui.p7player.guestcall

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.linecorp.live.R

class ResourceFrameBitmaps(private val context: Context) : CollaboViewController.ChannelBitmapSource {

    private var cachedFrame: Bitmap? = null
    private var cachedFrame320: Bitmap? = null

    override fun vipBitmap(width: Int, height: Int): Bitmap {
        if (cachedFrame == null || cachedFrame!!.isRecycled || width != cachedFrame!!.width || height != cachedFrame!!.height) {
            if (cachedFrame != null && !cachedFrame!!.isRecycled) cachedFrame!!.recycle()

            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.img_guest_call_frame)
            // filter=false scales without bilinear filtering.
            cachedFrame = Bitmap.createScaledBitmap(bitmap, width, height, false)

            // createScaledBitmap returns the source itself when the size already matches
            if (bitmap !== cachedFrame) bitmap.recycle()
        }

        return cachedFrame!!
    }

    override fun normalBitmap(width: Int, height: Int): Bitmap {
        if (cachedFrame320 == null || cachedFrame320!!.isRecycled || width != cachedFrame320!!.width || height != cachedFrame320!!.height) {
            if (cachedFrame320 != null && !cachedFrame320!!.isRecycled) cachedFrame320!!.recycle()

            val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.guestcall_frame_320)
            cachedFrame320 = Bitmap.createScaledBitmap(bitmap, width, height, false)

            if (bitmap !== cachedFrame320) bitmap.recycle()
        }

        return cachedFrame320!!
    }
}
