/*
 * Binds VipSubscriptionActivity's view fields and its buy click for ButterKnife, which uses this
 * binder when the activity calls ButterKnife.bind. bind looks up each required view by id in the
 * given source, casts it to the field's type and stores it. unbind sets the same nine fields back
 * to null.
 */
package com.linecorp.linecast.ui.userpage.vip

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.linecorp.linecast.ui.common.pager.Viewpager2CircleIndicator
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import butterknife.ButterKnife
import butterknife.internal.DebouncingOnClickListener
import com.linecorp.live.R

class `VipSubscriptionActivity$$ViewBinder`<T : VipSubscriptionActivity> : ButterKnife.ViewBinder<T> {
    /**
     * Only the fields are cleared; the buyContainer click listener set in bind stays on its view.
     */
    override fun unbind(activity: T) {
        activity.toolbar = null
        activity.viewPager2 = null
        activity.bottomContainer = null
        activity.mainContainer = null
        activity.vipSubscribeView = null
        activity.vipSubscribePrice = null
        activity.topLine = null
        activity.vipIndicator = null
        activity.vipIndicatorText = null
    }


    override fun bind(finder: ButterKnife.Finder, target: T, obj: Any) {
        // findRequiredView fails with the quoted description when the id is absent, and castView
        // fails when the view has another type.
        target.toolbar = finder.castView<Toolbar>(finder.findRequiredView<View>(obj, R.id.toolbar, "field \'toolbar\'"), R.id.toolbar, "field \'toolbar\'")
        target.viewPager2 = finder.castView<ViewPager2>(finder.findRequiredView<View>(obj, R.id.view_pager, "field 'viewPager2'"), R.id.view_pager, "field 'viewPager2'")
        target.bottomContainer = finder.castView<ViewGroup>(finder.findRequiredView<View>(obj, R.id.vip_bottom_item_group, "field 'bottomContainer'"), R.id.vip_bottom_item_group, "field 'bottomContainer'")
        target.mainContainer = finder.castView<ViewGroup>(finder.findRequiredView<View>(obj, R.id.main_content, "field 'mainContainer'"), R.id.main_content, "field 'mainContainer'")
        target.vipSubscribeView = finder.castView<TextView>(finder.findRequiredView<View>(obj, R.id.item_buy_button, "field \'vipSubscribeView\'"), R.id.item_buy_button, "field \'vipSubscribeView\'")
        target.vipSubscribePrice = finder.castView<TextView>(finder.findRequiredView<View>(obj, R.id.item_buy_price, "field \'vipSubscribePrice\'"), R.id.item_buy_price, "field \'vipSubscribePrice\'")
        // topLine is declared as a plain View, so no cast is needed.
        target.topLine = finder.findRequiredView<View>(obj, R.id.view_line, "field \'topLine\'")
        target.vipIndicator = finder.castView<Viewpager2CircleIndicator>(finder.findRequiredView<View>(obj, R.id.vip_indicator, "field \'vipIndicator\'"), R.id.vip_indicator, "field \'vipIndicator\'")
        target.vipIndicatorText = finder.castView<TextView>(finder.findRequiredView<View>(obj, R.id.vip_indicator_text, "field \'vipIndicatorText\'"), R.id.vip_indicator_text, "field \'vipIndicatorText\'")

        // The debouncing listener ignores repeated taps that come in quick succession, so a burst
        // of taps calls requestSubscribe only once.
        finder.findRequiredView<View>(obj, R.id.buyContainer, "method \'requestSubscribe\'").setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(view: View) {
                target.requestSubscribe()
            }
        })
    }
}
