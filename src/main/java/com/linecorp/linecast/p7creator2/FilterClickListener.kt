/*
 * Click handler that posts PreviewAction.Filter on the default EventBus, ignoring the view.
 */
package com.linecorp.linecast.p7creator2

import android.view.View
import org.greenrobot.eventbus.EventBus

internal object FilterClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        EventBus.getDefault().post(BroadCastingPreviewFragment.PreviewAction.Filter)
    }
}
