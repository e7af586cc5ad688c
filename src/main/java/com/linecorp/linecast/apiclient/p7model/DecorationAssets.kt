/*
 * Holds decoration image type, URLs and animation size; drawable and color resource ids are
 * transient fields, skipped by serializers honoring transient.
 */
package com.linecorp.linecast.apiclient.p7model

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

data class DecorationAssets(
        val imageType: String?,
        val animationUrl: String?,
        val thumbnailUrl: String?,
        val animationWidth: Int,
        val animationHeight: Int,
        @Transient @DrawableRes val imageIconResId: Int,
        @Transient @DrawableRes val imageBgResId: Int,
        @Transient @ColorRes val textColor: Int
)
