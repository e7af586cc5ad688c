/*
 * Holds a chat user's profile, levels, equipped items and background color settings in a mutable,
 * serializable data class. The @JvmOverloads constructor lets Java callers leave out trailing
 * arguments, which then take the listed defaults. Equipped items are read by the key constants in
 * the companion, and the background color applies only to the poll named by its condition.
 */
package com.linecorp.linecast.p7chat.model.data

import android.text.TextUtils

import com.linecorp.linecast.apiclient.p7model.enums.StreamerType

import java.io.Serializable

data class User @JvmOverloads constructor(var id : Long = 0,
                              var hashedId : String = "",
                              var displayName : String = "",
                              var profileImagePath : String = "",
                              var isBlocked : Boolean = false,
                              var isGuest : Boolean = false,
                              var isStreamAdmin : Boolean = false,
                              var level : Int = 0,
                              var streamerLevel : Int = 0,
                              var streamerType : StreamerType = StreamerType.PERSONAL,
                              var isVipUser: Boolean = false,
                              var equipItem: Map<String, Long>? = null,
                              var currentGemCount: Long? = null,
                              var bgColorType: BgColorType? = null,
                              var bgColorCondition: BgColorCondition? = null
) : Serializable  {

    enum class BgColorType {
        BG_COLOR_1,
        BG_COLOR_2,
        BG_COLOR_3
    }

    data class BgColorCondition(
            val pollId: Long
    )

    fun isCelebrity() = streamerType == StreamerType.CELEB

    /**
     * Paths starting with "http" are returned as they are, and others get base prepended, so path
     * "a.png" with base "B/" gives "B/a.png". An empty path gives an empty string.
     */
    fun getProfileImageUrl(base: String) : String {
        return when {
            !TextUtils.isEmpty(profileImagePath) ->
                if (profileImagePath.startsWith("http")) profileImagePath else base + profileImagePath
            else -> ""
        }
    }

    fun getFrameId(): Long? {
        return equipItem?.get(frameItemId)
    }

    /**
     * Returns bgColorType only when pollId equals the condition's pollId. With no condition, the
     * comparison against null fails, so the result is null.
     */
    fun getBgColorType(pollId: Long): BgColorType? {
        return if (pollId == bgColorCondition?.pollId) bgColorType else null
    }

    companion object {
        val frameItemId = "frameItemId"
        val entranceItemId = "entranceItemId"
        val chatMessageItemId = "chatMessageItemId"
        private const val serialVersionUID: Long = -1916713691147767320L
    }
}
