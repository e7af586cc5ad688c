/*
 * Load outcomes of a list, including retry and next-page failures.
 */
package com.linecorp.linecast.ui.dm.chatlist

enum class LoadState {
    ERROR,
    SUCCESS,
    PROGRESS,
    PROGRESS_RETRY,
    LOAD_NEXT_ERROR
}
