/*
 * Search callbacks, each given the View, for the search bar, clear and cancel actions.
 */
package com.linecorp.linecast.ui.dm.callback

import android.view.View

interface SearchEventListener {

  fun searchBarEvent(v: View)
  fun searchClearEvent(v: View)
  fun searchCancelEvent(v: View)
}
