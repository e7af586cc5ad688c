/*
 * A frame that inflates the gem layout into itself from every constructor and shows a count in
 * that layout's text child.
 */
package com.linecorp.linecast.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.linecorp.linecast.LinecastResources
import com.linecorp.live.R

class GemView : FrameLayout {

  constructor(context: Context) : super(context) {
    inflateLayout(context)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    inflateLayout(context)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
      : super(context, attrs, defStyleAttr) {
    inflateLayout(context)
  }

  private fun inflateLayout(context: Context) {
    View.inflate(context, R.layout.view_gem, this)
  }

  /**
   * The text view is looked up on each call, which works because every constructor has already
   * inflated the layout; the count is shown as plain digits.
   */
  fun setGemCount(count: Int) {
    findViewById<TextView>(LinecastResources.ViewIds.gemCountText).text = count.toString()
  }
}
