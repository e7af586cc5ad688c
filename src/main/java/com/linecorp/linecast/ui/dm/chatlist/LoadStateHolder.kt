/*
 * Observable holder of a LoadState, starting at SUCCESS.
 */
package com.linecorp.linecast.ui.dm.chatlist

import androidx.databinding.ObservableField

class LoadStateHolder {
    val state = ObservableField<LoadState>(LoadState.SUCCESS)

}
