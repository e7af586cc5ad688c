/*
 * A toggle button that applies the fontFamily from its XML style, or from the base font style when
 * none is given.
 */
package com.linecorp.linecast.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ToggleButton
import androidx.core.content.res.ResourcesCompat
import com.linecorp.live.R

class ToggleButtonCompat(context: Context, attrs: AttributeSet?) : ToggleButton(context, attrs) {

  constructor(context: Context) : this(context, null)

  init {
    val a = context.obtainStyledAttributes(
        attrs?.getStyleAttribute()?.takeIf { it != 0 } ?: R.style.base_font,
        intArrayOf(android.R.attr.fontFamily))
    val textFont = a.getResourceId(0, 0)
    // Zero means the style defines no font resource, so the default typeface stays.
    if (textFont > 0) {
      typeface = ResourcesCompat.getFont(context, textFont)
    }
    a.recycle()
  }
}
