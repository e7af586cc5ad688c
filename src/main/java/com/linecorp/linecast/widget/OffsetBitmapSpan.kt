/*
 * An image span that draws its bitmap shifted to centre it on the text's font height, and adds a
 * fixed padding above and below the line through the line-height callback.
 */
package com.linecorp.linecast.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.text.style.ImageSpan
import android.text.style.LineHeightSpan
import java.lang.ref.WeakReference

class OffsetBitmapSpan(context: Context, bitmap: Bitmap, private val heightPadding: Int) :
    ImageSpan(context, bitmap), LineHeightSpan.WithDensity {

  private var cachedDrawable: WeakReference<Drawable>? = null
  /**
   * Integer.MAX_VALUE marks the offset as not yet computed; it is set once from the first paint
   * seen in draw and then reused.
   */
  private var baselineOffset = Integer.MAX_VALUE

  override fun draw(
      canvas: Canvas,
      text: CharSequence,
      start: Int,
      end: Int,
      x: Float,
      top: Int,
      y: Int,
      bottom: Int,
      paint: Paint) {
    var d = cachedDrawable?.get()
    if (d == null) {
      d = drawable
      cachedDrawable = WeakReference(d)
    }
    if (baselineOffset == Integer.MAX_VALUE) {
      val fm = paint.fontMetricsInt
      val fontHeight = fm.bottom - fm.top
      // Example: a drawable 60 high and a font 40 high give an offset of 10, so the image starts
      // 10 pixels above the line top.
      baselineOffset = (d!!.bounds.height() - fontHeight) / 2
    }
    canvas.save()
    canvas.translate(x, top.toFloat() - baselineOffset)
    d!!.draw(canvas)
    canvas.restore()
  }

  override fun chooseHeight(
      text: CharSequence,
      start: Int,
      end: Int,
      spanstartv: Int,
      lineHeight: Int,
      fm: Paint.FontMetricsInt,
      paint: TextPaint) {
    // Ascent is negative, so subtracting grows the line upward; ascent -30 with padding 8 becomes
    // -38, and descent 8 becomes 16.
    fm.ascent = paint.fontMetricsInt.ascent - heightPadding
    fm.descent = paint.fontMetricsInt.descent + heightPadding
  }

  /**
   * The overload without a paint leaves the metrics as they are.
   */
  override fun chooseHeight(text: CharSequence?, start: Int, end: Int, spanstartv: Int, lineHeight: Int, fm: Paint.FontMetricsInt?) {}
}
