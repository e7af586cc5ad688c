/*
 * Holds one data-binding visibility flag, which starts hidden.
 */
package com.linecorp.linecast.ui.dm.chatlist

import androidx.databinding.ObservableBoolean

class VisibilityState {
    @JvmField val visible: ObservableBoolean = ObservableBoolean(false)
}
