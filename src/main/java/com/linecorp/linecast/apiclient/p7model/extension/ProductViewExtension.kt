/*
 * Builds display strings for a product from either its amount or its duration, with the amount
 * taking precedence; when neither is set, the literal "null" is appended. The duration path
 * converts seconds to whole days and formats them through a plural resource.
 */
package com.linecorp.linecast.apiclient.p7model.extension

import android.content.Context
import android.text.TextUtils
import com.linecorp.linecast.apiclient.p7model.ProductView
import com.linecorp.live.R
import java.util.Locale
import java.util.concurrent.TimeUnit

fun ProductView.getFormatTitle(context: Context?): String {
    // A missing or empty title is shown as the literal "null", and without a context only the
    // title is returned.
    val builder = StringBuilder(if (TextUtils.isEmpty(title)) "null" else title)

    if (context == null) {
        return builder.toString()
    }

    if (amount != null) {
        val resultString = String.format(Locale.ENGLISH, " x%d", amount)
        builder.append(resultString)
    } else if (durationSec != null) {
        // Days are truncated, so 100000 seconds becomes 1 day, which selects the plural form and
        // fills its placeholder.
        val actualDay = TimeUnit.SECONDS.toDays(durationSec).toInt()
        val quantityDaysString = context.resources.getQuantityText(R.plurals.liveglobal_chat_desc_daysago, actualDay).toString()
        val durationString = String.format(Locale.ENGLISH, "(%s)", String.format(Locale.ENGLISH, quantityDaysString, actualDay))
        builder.append(durationString)
    } else {
        builder.append("null")
    }

    return builder.toString()
}

fun ProductView.getCountString(context: Context?): String {
    val builder = StringBuilder()
    if (context == null) {
        return builder.toString()
    }

    if (amount != null) {
        // Unlike the title suffix, this form has no leading space: an amount of 5 gives "x 5".
        val resultString = String.format(Locale.ENGLISH, "x %d", amount)
        builder.append(resultString)
    } else if (durationSec != null) {
        val actualDay = TimeUnit.SECONDS.toDays(durationSec).toInt()
        val quantityDaysString = context.resources.getQuantityText(R.plurals.liveglobal_chat_desc_daysago, actualDay).toString()
        val durationString = String.format(Locale.ENGLISH, "%s", String.format(Locale.ENGLISH, quantityDaysString, actualDay))
        builder.append(durationString)
    } else {
        builder.append("null")
    }

    return builder.toString()
}
