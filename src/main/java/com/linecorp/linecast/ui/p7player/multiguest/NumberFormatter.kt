/*
 * Supplies CountAnimator with count parsing and display formatting, both delegated to
 * NumberFormatUtils.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.ui.common.CountAnimator
import com.linecorp.linecast.util.NumberFormatUtils

class NumberFormatter internal constructor() : CountAnimator.CountFormatter {
    override fun parse(s: String?): Long? = NumberFormatUtils.parseCount(s)
    override fun format(value: Long): String = NumberFormatUtils.formatNumber1M(value)
}
