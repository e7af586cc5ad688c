/*
 * Finds the required container layout in the source and routes debounced clicks on it to the
 * target's onClickContainerLayout, which clears the bottom menu's back stack. A missing view fails
 * at bind time, because findRequiredView is used.
 */
package com.linecorp.linecast.ui.bottommenu

import android.view.View
import butterknife.ButterKnife
import butterknife.internal.DebouncingOnClickListener
import com.linecorp.live.R

class `BottomMenuContainerFragment$$ViewBinder`<T : BottomMenuContainerFragment> : ButterKnife.ViewBinder<T> {
    override fun bind(finder: ButterKnife.Finder, target: T, source: Any) {
        val view: View
        view = finder.findRequiredView(source, R.id.bottom_menu_container_layout, "method 'onClickContainerLayout'")
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(p0: View) {
                target.onClickContainerLayout(p0);
            }
        })
    }

    /**
     * Empty because bind keeps no view references on the target.
     */
    override fun unbind(target: T) {
    }
}
