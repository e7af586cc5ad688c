/*
 * Infers keyboard visibility from the height changes of a layout and writes the result to the view
 * model's refreshing value. The height at the first bounds change becomes the baseline. Any later
 * height that is smaller than the baseline by more than the navigation bar height counts as the
 * keyboard being shown.
 */
package com.linecorp.linecast.ui.dm.support

import android.app.Activity
import android.view.View

import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.ui.dm.chatlist.ChatListViewModel
import com.linecorp.linecast.util.DisplayUtil

class KeyboardVisibilityListener(
    private val activity: Activity,
    private val keyboardState: ChatListViewModel
): View.OnLayoutChangeListener {

    private var navigationBarHeight = DisplayUtil.getNavigationBarHeight(activity)
    private var initialHeight: Int = 0

    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int,
                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            // Zero means no navigation bar height was found, so 100dp is used as the threshold
            // instead.
            if (navigationBarHeight == 0) {
                navigationBarHeight = DisplayUtil.dpToPx(100f)
            }

            if (initialHeight == 0) {
                initialHeight = bottom - top
            }

            Logger.log("MessagePageLayoutChange", "oldLeft $oldLeft, oldTop $oldTop, oldRight $oldRight, oldBottom $oldBottom")
            Logger.log("MessagePageLayoutChange", "left $left, top $top, right $right, bottom $bottom")
            // Example: with a baseline of 2000px and a threshold of 150px, a height of 1200 gives
            // true and 1900 gives false.
            val newHeight = bottom - top
            // The view shrinking by more than the navigation bar height means the keyboard is shown.
            keyboardState.refreshing.value = newHeight < initialHeight - navigationBarHeight

            Logger.log("MessagePageLayoutChange", "initialHeight $initialHeight, newHeight $newHeight, navigationBarHeight $navigationBarHeight")
        }
    }
}
