/*
 * Maps three multi-audio background constants to drawable resources, and picks a constant either
 * from an integer or at random.
 */
package com.linecorp.linecast.apiclient.p7model.enums

import com.linecorp.live.R
import kotlin.random.Random
import kotlin.random.nextInt

enum class MultiAudioBackgroundType {
    BG_1, BG_2, BG_3;

    val resId: Int
        get() = when (this) {
            BG_1 -> R.drawable.multiaudio_bg_1
            BG_2 -> R.drawable.multiaudio_bg_2
            BG_3 -> R.drawable.multiaudio_bg_3
        }

    companion object {
        /**
         * nextInt(0..2) includes both ends, so 0, 1 and 2 can each come up.
         */
        val random: MultiAudioBackgroundType
            get() = get(Random.nextInt(0..2))

        /**
         * Any number outside 0 to 2 falls back to BG_1; for example, get(5) gives BG_1.
         */
        fun get(number: Int) = when (number) {
            0 -> BG_1
            1 -> BG_2
            2 -> BG_3
            else -> BG_1
        }
    }
}
