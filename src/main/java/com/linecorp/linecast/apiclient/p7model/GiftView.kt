/*
 * Describes one gift and serves its nested Assets through the GiftViewBase getters, turning URL
 * strings into Uri values. Empty or null URLs become Uri.EMPTY for the thumbnail and mini images
 * and null entries in the download list. canDownloadAssets allows downloads only when the
 * animation URL has an http or https scheme. A GiftCache can be attached after construction but is
 * not serialized.
 */
package com.linecorp.linecast.apiclient.p7model

import android.net.Uri
import android.text.TextUtils
import com.linecorp.linecast.gift.cache.GiftCache
import java.io.Serializable

data class GiftView(
        override val itemId: String?,
        override val coinType: String?,
        override val price: Int,
        override val updatedTime: Long,
        override var name: String?,
        var assets: Assets,
        val giftItemType: String?,
        val referenceItemId: String?,
        var originalPrice: Int,
        @get:JvmName("isVip")
        val vip: Boolean
) : GiftViewBase, Serializable {

    companion object {
        @JvmField
        val GIFT_PARTICLE_IMAGE_TYPE_SMALL = "SMALL"

        @JvmField
        val GIFT_PARTICLE_IMAGE_TYPE_FULL = "FULL"

        @JvmField
        val GIFT_ITEM_TYPE_NOR = "NORMAL"

        @JvmField
        var GIFT_ITEM_TYPE_SALE = "SALE"
    }


    /**
     * Transient, so serialization skips the cache and a deserialized copy holds null until
     * setGiftApng runs again.
     */
    @Transient private var giftApng: GiftCache? = null

    class Assets(
            val thumbnailUrl: String?,
            val miniUrl: String?,
            val particleEffectCount: Int,
            val comboCountDuration: Int,
            val imageType: String?,
            val animationUrl: String?,
            val particleUrl: String?,
            val particleImgType: String?
    ) : Serializable

    override fun getGiftApng(): GiftCache? {
        return giftApng
    }


    override fun setGiftApng(value: GiftCache?) {
        giftApng = value
    }


    override fun getImageType(): String? {
        return assets.imageType
    }

    override fun getParticleEffectCount(): Int {
        return assets.particleEffectCount
    }

    override fun getComboCountDuration(): Int {
        return assets.comboCountDuration
    }


    override fun canDownloadAssets(): Boolean {
        if (TextUtils.isEmpty(assets.animationUrl)) {
            return false
        }
        // Only reached with a non-empty animationUrl; the scheme is lowercased, so "HTTPS" passes
        // while "file" or a missing scheme fails.
        val uri = Uri.parse(assets.animationUrl)
        val scheme = uri?.scheme?.toLowerCase() ?: ""
        return "http" == scheme || "https" == scheme
    }

    override fun getDownloadUrls(): List<Uri?> {
        // Always two entries in fixed order, animation then particle, each null when its string is
        // empty.
        val list = ArrayList<Uri?>()
        list.add(if (TextUtils.isEmpty(assets.animationUrl)) null else Uri.parse(assets.animationUrl))
        list.add(if (TextUtils.isEmpty(assets.particleUrl)) null else Uri.parse(assets.particleUrl))
        return list
    }

    override fun getThumbnailUrl(): Uri {
        return if (TextUtils.isEmpty(assets.thumbnailUrl)) Uri.EMPTY else Uri.parse(assets.thumbnailUrl)
    }

    override fun getMiniUrl(): Uri {
        return if (TextUtils.isEmpty(assets.miniUrl)) Uri.EMPTY else Uri.parse(assets.miniUrl)
    }

    fun getParticleImgType(): String? = assets.particleImgType
}
