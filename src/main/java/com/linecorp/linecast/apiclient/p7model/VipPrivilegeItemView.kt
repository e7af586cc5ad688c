/*
 * Describes one privilege item through Android string and drawable resource IDs, plus optional
 * icon lists and an apngResource string.
 */
package com.linecorp.linecast.apiclient.p7model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import java.io.Serializable

/**
 * The name, description, sub-description and args are var, so they can be changed after
 * construction; itemArgs defaults to an empty string, not null.
 */
data class VipPrivilegeItemView(
    @StringRes var itemName: Int,
    @StringRes var itemDescription: Int,
    @DrawableRes val itemIcon: Int,
    @DrawableRes val itemTabIcon: Int,
    val apngResource: String?,
    val itemDescriptionIcons: ArrayList<Int>?,
    val itemDescriptionIconsAr: ArrayList<Int>? = null,
    @StringRes var itemSubDescription: ArrayList<Int>? = null,
    var itemArgs: String? = ""
): Serializable
