/*
 * Lists the three poll kinds; PollMenuItem maps each one to an icon and a label.
 */
package com.linecorp.linecast.ui.poll.windows

enum class PollType {
    HEART,
    MULTI_OPTION,
    SINGLE_OPTION
}
