/*
 * Runs once on the first layout of a TextView whose text fills exactly maxLines and is ellipsized
 * on the last line. It cuts the text five characters before the ellipsis, appends "...M" and sets
 * the given image span over the final character, the M.
 */
package com.linecorp.linecast.ui.common

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import com.linecorp.linecast.logging.Logger

class EllipsisLayoutListener(private val span: ImageSpan) : View.OnLayoutChangeListener {

    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // The listener is removed first, because setting the text below triggers another layout
        // and would otherwise re-enter.
        v?.removeOnLayoutChangeListener(this)
        val tv = v as? TextView ?: return

        val layout = tv.layout

        val lineCount = layout.lineCount
        val maxLines = tv.maxLines

        if (lineCount == maxLines) {
            if (layout.getEllipsisStart(maxLines - 1) > 0) {
                // For example, if the last line starts at 80 and its ellipsis at 30, then start is
                // 105, so the first 105 characters are kept.
                val start = layout.getLineStart(maxLines - 1) + layout.getEllipsisStart(maxLines - 1) - 5
                if (start > 0) {
                    if (tv.text == null) return
                    // already truncated with the marker
                    if (tv.text.contains("...M")) {
                        Logger.log(hashCode().toString(), "onLayoutChange " + tv.text)
                        return
                    }

                    val ssb = SpannableStringBuilder(tv.text.subSequence(0, start))
                    ssb.append("...M")
                    ssb.setSpan(span, ssb.length - 1, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tv.text = ssb
                }
            }
        }

    }
}
