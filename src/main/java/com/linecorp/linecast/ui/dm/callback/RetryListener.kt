/*
 * Single callback, given the View, that fires on a retry event.
 */
package com.linecorp.linecast.ui.dm.callback

import android.view.View

interface RetryListener {

  fun retryEvent(v: View)
}
