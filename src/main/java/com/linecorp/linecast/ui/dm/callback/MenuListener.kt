/*
 * Menu callbacks, each given the View: back, two numbered menu items and profile.
 */
package com.linecorp.linecast.ui.dm.callback

import android.view.View

interface MenuListener {

  fun backEvent(v:View)
  fun menuItemEvent1(v: View)
  fun menuItemEvent2(v: View)
  fun profileEvent(v: View)
}
