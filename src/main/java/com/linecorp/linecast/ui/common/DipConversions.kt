package com.linecorp.linecast.ui.common

/**
 * This many dips in pixels on the current screen, e.g. 20.dipToPixelsInt().
 */
fun Int.dipToPixelsInt(): Int = UiUtil.dipToPixelsInt(this)
