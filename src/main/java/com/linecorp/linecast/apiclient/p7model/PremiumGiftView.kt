/*
 * Adapts a premium gift's item id, coin type, price, update time and nested asset URLs to
 * GiftViewBase so it can be handled like other gifts. Asset strings become Uri values on each
 * call, with an empty string turned into null or Uri.EMPTY. Particle and combo counts are fixed at
 * 0, and the name is empty.
 */
package com.linecorp.linecast.apiclient.p7model

import android.net.Uri
import android.text.TextUtils
import com.linecorp.linecast.gift.cache.GiftCache
import java.io.Serializable

data class PremiumGiftView(
        private val itemId: String?,
        private val coinType: String?,
        private val price: Int,
        private val updatedTime: Long,
        private val assets: PremiumGiftAssets
) : GiftViewBase, Serializable{
    class PremiumGiftAssets (
        val thumbnailUrl: String?,
        val miniUrl: String?,
        val animationUrls: List<String>,
        val defaultMsg: String?
    ) : Serializable

    /**
     * The backing field is transient, so Java serialization skips the cached animation and it is
     * null after deserializing.
     */
    @Transient
    override var giftApng: GiftCache? = null

    override fun getItemId() = itemId
    override fun getPrice(): Int = price
    override fun getUpdatedTime(): Long = updatedTime
    override fun getCoinType() = coinType

    override fun canDownloadAssets() = assets.animationUrls.isNotEmpty()
    /**
     * Gives one entry per animation URL, with an empty string mapped to null so list positions
     * stay aligned.
     */
    override fun getDownloadUrls() = assets.animationUrls.map { if (it.isEmpty()) null else Uri.parse(it) }
    override fun getThumbnailUrl(): Uri = if(TextUtils.isEmpty(assets.thumbnailUrl)) Uri.EMPTY else Uri.parse(assets.thumbnailUrl)
    override fun getMiniUrl(): Uri = if(TextUtils.isEmpty(assets.miniUrl)) Uri.EMPTY else Uri.parse(assets.miniUrl)
    fun getDefaultMsg() = assets.defaultMsg

    override fun getParticleEffectCount(): Int  = 0
    override fun getComboCountDuration(): Int = 0

    override fun getImageType(): String = "CARD"
    override fun getName(): String = ""
}
