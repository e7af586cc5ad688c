/*
 * Adapts the CountAnimator formatter contract to NumberFormatUtils, parsing displayed text into
 * counts and formatting counts back.
 */
package com.linecorp.linecast.ui.player.pk

import com.linecorp.linecast.util.NumberFormatUtils

class CountFormatter internal constructor() : com.linecorp.linecast.ui.common.CountAnimator.CountFormatter {
    override fun parse(text: String?): Long? = NumberFormatUtils.parseCount(text)
    override fun format(count: Long): String = NumberFormatUtils.formatNumber1M(count)
}
