/*
 * Puts the split-screen mode label on the given TextView when the collaboration mode selector
 * changes mode.
 */
package com.linecorp.linecast.p7creator2

import android.widget.TextView
import com.linecorp.linecast.ui.common.listing.itemview.CollaboModeSelectorItem
import com.linecorp.live.R

class SplitScreenModeText internal constructor() : CollaboModeSelectorItem.ModeChangeListener {

    override fun changeMode(view: TextView) {
        if (view != null) {
            view.setText(R.string.liveglobal_guestcallsettings_button_splitscreen)
        }
    }
}
