/*
 * Contract for chat items that show a loading spinner and a retry control.
 */
package com.linecorp.linecast.ui.dm.chat

interface LoadableItem {
    fun showRetry()
    fun hideLoading()
}
