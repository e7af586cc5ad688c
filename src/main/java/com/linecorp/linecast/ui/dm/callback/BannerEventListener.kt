/*
 * Callback contract that hands a Notification2 to a listener when a banner event happens.
 */
package com.linecorp.linecast.ui.dm.callback

import jp.quatenex.common.android.notice.notification.model.Notification2

interface BannerEventListener {

  fun onBannerEvent(notification: Notification2)
}
