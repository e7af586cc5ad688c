/*
 * Callbacks for message rows, each given the View and its AdapterItem, so one implementation can
 * serve every row; only the long-click callback returns a Boolean.
 */
package com.linecorp.linecast.ui.dm.callback

import android.view.View
import com.linecorp.linecast.ui.common.message.AdapterItem

interface ItemEventListener {
  fun onClickRetry(view: View, item: AdapterItem)
  fun onClickItem(view: View, item: AdapterItem)
  fun onLongClickItem(view: View, item: AdapterItem): Boolean
  fun onUpdateApp(view: View, item: AdapterItem)
  fun onGo(view: View, item: AdapterItem)
}
