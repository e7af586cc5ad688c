package com.linecorp.linecast.ui.dm.chatlist

import androidx.databinding.ObservableBoolean

class VisibilityState {
    /**
     * Starts hidden until something sets it to true.
     */
    val visible: ObservableBoolean = ObservableBoolean(false)
}
