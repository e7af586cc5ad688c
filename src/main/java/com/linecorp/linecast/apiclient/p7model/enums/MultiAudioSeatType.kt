/*
 * Maps three seat types to slot-list layouts and turns an integer index into a seat type.
 */
package com.linecorp.linecast.apiclient.p7model.enums

import com.linecorp.live.R

enum class MultiAudioSeatType {
    SEAT_TYPE_1,
    SEAT_TYPE_2,
    SEAT_TYPE_3
    ;

    val layoutId: Int
        get() = when (this) {
            SEAT_TYPE_1 -> R.layout.view_multi_guest_slot_list
            SEAT_TYPE_2 -> R.layout.view_multi_guest_slot_list_h
            SEAT_TYPE_3 -> R.layout.view_multi_guest_slot_list_o
        }

    companion object {
        fun get(number: Int): MultiAudioSeatType {
            // The number is treated as an ordinal, and out-of-range values fall back. For example,
            // get(2) gives SEAT_TYPE_3, while get(3) or get(-1) gives SEAT_TYPE_1.
            if (number < 0 || values().size <= number) return SEAT_TYPE_1
            return values()[number]
        }
    }
}
