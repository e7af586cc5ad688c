/*
 * Singleton click listener that logs the rematch tap and posts PK_MODE_OPTION_REMATCH on the
 * default EventBus for subscribers.
 */
package com.linecorp.linecast.ui.player.pk

import android.view.View
import com.linecorp.linecast.logging.Logger
import org.greenrobot.eventbus.EventBus

internal object RematchClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        Logger.log("PkOverlayLayer", "click pkRematchText")
        EventBus.getDefault().post(PkOverlayLayer.ClickEvent.PK_MODE_OPTION_REMATCH)
    }
}
