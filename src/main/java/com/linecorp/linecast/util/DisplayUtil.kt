package com.linecorp.linecast.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.View

/**
 * Screen measures and dp to pixel conversion, from the display metrics.
 * The members are static for Java callers; [DisplayUtils] gives them a second name.
 */
open class DisplayUtil protected constructor() {

    companion object {

        private val metrics: DisplayMetrics
            get() = Resources.getSystem().displayMetrics

        @JvmStatic
        fun dpToPx(dp: Float): Int = Math.round(dp * metrics.density)

        @JvmStatic
        fun dpToPx(dp: Int): Int = dpToPx(dp.toFloat())

        @JvmStatic
        fun toPx(dp: Float): Int = dpToPx(dp)

        @JvmStatic
        fun getScreenWidth(): Int = metrics.widthPixels

        @JvmStatic
        fun getScreenHeight(): Int = metrics.heightPixels

        /** Same as [getScreenWidth], for callers that read it as a property. */
        val screenWidth: Int
            @JvmName("screenWidth") get() = getScreenWidth()

        @JvmStatic
        fun isRtl(context: Context?): Boolean {
            val resources = context?.resources ?: Resources.getSystem()
            return resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        }

        @JvmStatic
        fun getStatusBarHeight(context: Context?): Int = systemDimension(context, "status_bar_height")

        /** The height of the on-screen navigation bar, 0 when the device has none. */
        @JvmStatic
        fun getNavigationBarHeight(activity: Activity?): Int =
            if (hasNavigationBar(activity)) systemDimension(activity, "navigation_bar_height") else 0

        /** Whether the display is taller or wider than the window area, that is a navigation bar takes part of it. */
        @JvmStatic
        fun hasNavigationBar(activity: Activity?): Boolean {
            if (activity == null) {
                return false
            }
            @Suppress("DEPRECATION")
            val display = activity.windowManager.defaultDisplay
            val real = DisplayMetrics()
            val usable = DisplayMetrics()
            @Suppress("DEPRECATION")
            display.getRealMetrics(real)
            @Suppress("DEPRECATION")
            display.getMetrics(usable)
            return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels
        }

        private fun systemDimension(context: Context?, name: String): Int {
            val resources = context?.resources ?: Resources.getSystem()
            val id = resources.getIdentifier(name, "dimen", "android")
            return if (id > 0) resources.getDimensionPixelSize(id) else 0
        }
    }
}
