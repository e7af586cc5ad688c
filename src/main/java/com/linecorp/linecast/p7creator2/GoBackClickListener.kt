/*
 * Click handler that posts PreviewAction.GoBack on the default EventBus, ignoring the view.
 */
package com.linecorp.linecast.p7creator2

import android.view.View
import org.greenrobot.eventbus.EventBus

internal object GoBackClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        EventBus.getDefault().post(BroadCastingPreviewFragment.PreviewAction.GoBack)
    }
}
