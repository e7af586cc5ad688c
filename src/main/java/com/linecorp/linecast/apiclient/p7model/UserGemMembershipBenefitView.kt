/*
 * Holds one month's membership benefits and turns its yearMonth into a localized month name for
 * display.
 */
package com.linecorp.linecast.apiclient.p7model

import android.view.View
import com.linecorp.linecast.util.ViewLayoutUtils
import java.text.SimpleDateFormat
import java.util.Locale

data class UserGemMembershipBenefitView(val coinRebatePercentage: Float,
                                        @get:JvmName("isCsHotline") val csHotline: Boolean,
                                        val gemCount: Int,
                                        val yearMonth: String?) {
    fun getMonth(view: View): String {
        // yearMonth must not be null here, or the !! throws; an empty string gives an empty name.
        // For example, "2019-03" parses to March 1 and formats as "March" on a left-to-right view.
        return if (this.yearMonth!!.isNotEmpty()) {
            val date = SimpleDateFormat("yyyy-MM").parse(this.yearMonth)
            // Right-to-left views get the month name in the device's default locale, and all other
            // views get it in English.
            if (ViewLayoutUtils.isViewRtl(view))
                SimpleDateFormat("MMMM").format(date)
            else
                SimpleDateFormat("MMMM", Locale.ENGLISH).format(date)
        }
        else {
            ""
        }
    }
}
