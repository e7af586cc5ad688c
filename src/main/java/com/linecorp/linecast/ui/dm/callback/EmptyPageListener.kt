/*
 * Single callback that receives the View of an empty-page event.
 */
package com.linecorp.linecast.ui.dm.callback

import android.view.View

interface EmptyPageListener {

  fun emptyPageEvent(v: View)
}
