/*
 * Pairs an observable notice, which starts empty, with an enabled flag, which starts false, for
 * data binding.
 */
package com.linecorp.linecast.ui.dm.chatlist

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import jp.quatenex.common.android.notice.notification.model.Notification2

class NotificationState {
    @JvmField val notice: ObservableField<Notification2> = ObservableField()
    @JvmField val enabled: ObservableBoolean = ObservableBoolean(false)
}
