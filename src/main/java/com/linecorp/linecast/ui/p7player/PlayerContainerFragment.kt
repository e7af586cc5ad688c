package com.linecorp.linecast.ui.p7player

import android.view.View
import androidx.fragment.app.Fragment
import com.linecorp.linecast.ui.common.pager.CustomVerticalLoopViePager

class PlayerContainerFragment : Fragment() {

    inner class PlayerViewHolder {

        inner class BackButtonListener : View.OnClickListener {
            override fun onClick(view: View) {
                // Does nothing when the fragment is no longer attached, since activity is then
                // null.
                activity?.onBackPressed()
            }
        }
    }

    /**
     * Returns true for every position pair, so every page change is treated as skipped.
     */
    class AlwaysSkipCheck : CustomVerticalLoopViePager.PageChangeListener {
        override fun isSkip(x: Int, y: Int): Boolean {
            return true
        }
    }
}
