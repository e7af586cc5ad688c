/*
 * Defines filter sticker packs with their asset paths and answers whether an integer id matches a
 * pack's priority.
 */
package com.linecorp.linecast.p7creator.filtersticker

import java.io.File

enum class FilterStickerPack(@JvmField val assetPath: String) {
    LOSER("asset://yuki_sticker" + File.separator + "pk" + File.separator + "loser");

    @JvmField val priority = 900

    companion object FilterStickerPackLookup {
        @JvmStatic
        fun containsId(id: Int?): Boolean {
            if (id != null) {
                // Every pack has priority 900, so this returns true only for id 900.
                return FilterStickerPack.values().any { it.priority == id.toInt() }
            }
            return false
        }
    }
}
