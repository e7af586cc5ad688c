/*
 * Adapts NumberFormatUtils to CountAnimator: parse reads a shown count with parseCount, and format
 * renders values with formatNumber100M.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.ui.common.CountAnimator
import com.linecorp.linecast.util.NumberFormatUtils

internal class CountFormatter100M : CountAnimator.CountFormatter {
    override fun parse(text: String) = NumberFormatUtils.parseCount(text)
    override fun format(value: Long) = NumberFormatUtils.formatNumber100M(value)
}
