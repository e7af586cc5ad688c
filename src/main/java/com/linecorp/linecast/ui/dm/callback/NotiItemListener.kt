/*
 * Single callback, given the View, for a noti item enter event.
 */
package com.linecorp.linecast.ui.dm.callback

import android.view.View

interface NotiItemListener {

  fun notiItemEnterEvent(v: View)
}
