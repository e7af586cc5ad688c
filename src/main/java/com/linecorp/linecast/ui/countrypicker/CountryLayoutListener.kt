/*
 * Watches a view's layout bounds and sets the view model's isRefreshing flag. The flag is true
 * while the view is shorter than its first measured height by more than the navigation bar height,
 * and false otherwise. The first changed layout fixes that reference height. The bar height is
 * read once at construction and becomes 100 dp if it is zero.
 */
package com.linecorp.linecast.ui.countrypicker

import android.app.Activity
import android.view.View
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.util.DisplayUtil

class CountryLayoutListener(private val activity: Activity, private val viewModel: CountryPickerViewModel?) : View.OnLayoutChangeListener {

    private var navigationBarHeight: Int
    private var initialHeight: Int = 0

    init {
        navigationBarHeight = DisplayUtil.getNavigationBarHeight(activity)
        initialHeight = 0
    }

    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Calls with unchanged bounds are skipped, so the flag is updated only on real moves or
        // resizes.
        if(left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            val tag = "CountryPickerLayoutChangeListener"

            if (navigationBarHeight == 0) {
                navigationBarHeight = DisplayUtil.dpToPx(100f)
            }

            if (initialHeight == 0) {
                initialHeight = bottom - top
            }

            Logger.log(tag, "oldLeft " + oldLeft + ", oldTop " + oldTop + ", oldRight " + oldRight + ", oldBottom " + oldBottom)
            Logger.log(tag, "left " + left + ", top " + top + ", right " + right + ", bottom " + bottom)

            // The view shrank by more than the navigation bar height, e.g. when the soft keyboard opens.
            val newHeight = bottom - top
            // With initialHeight 1800 and a bar of 150, a height of 1000 gives true and 1700 gives
            // false. A null view model means nothing is set.
            viewModel?.isRefreshing?.value = newHeight < initialHeight - navigationBarHeight

            Logger.log(tag, "initialHeight $initialHeight, newHeight $newHeight, navigationBarHeight $navigationBarHeight")
        }
    }

    companion object Companion
}
