/*
 * Gift message variant whose combo count is always zero; every other field passes straight to
 * GiftDataBase.
 */
package com.linecorp.linecast.p7chat.model.data

/**
 * JvmOverloads lets Java callers omit trailing arguments, which then fall back to empty strings,
 * LOVE, zero, false and new User instances.
 */
class PremiumGiftData @JvmOverloads constructor(
        key: String = "",
        message: String = "",
        type: GiftDataBase.Type = GiftDataBase.Type.LOVE,
        itemId: String = "",
        displayName: String = "",
        sentAt: Long = 0,
        isNGGift: Boolean = false,
        sender: User = User(),
        receiver: User = User(),
        rubyAmount: Int = 0
) : GiftDataBase(key, message, type, itemId, displayName, sentAt, isNGGift, sender, receiver, rubyAmount) {

    override val comboCount: Int
        get() = 0

    companion object {

        private val serialVersionUID = 5865860309479064486L
    }
}
