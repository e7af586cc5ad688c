/*
 * Butter Knife binder for GiftPremiumItemListFragment: bind looks up the required view_pager and
 * pager_indicator views in source, casts them into the fragment's fields and names the field in
 * the error if one is missing; unbind sets both fields back to null.
 */
package com.linecorp.linecast.ui.player.gift;

import android.view.View;

import butterknife.ButterKnife;

import com.booking.rtlviewpager.ExtentionRtlViewPager;
import com.linecorp.live.R;
import com.viewpagerindicator.IconPageIndicator;

public class  GiftPremiumItemListFragment$$ViewBinder<T extends GiftPremiumItemListFragment>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, T target, Object source) {
		target.viewPager = (ExtentionRtlViewPager)finder.castView((View) finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'"), R.id.view_pager, "field 'viewPager'");
		target.indicator = (IconPageIndicator)finder.castView((View) finder.findRequiredView(source, R.id.pager_indicator, "field 'indicator'"), R.id.pager_indicator, "field 'indicator'");
	}

	@Override
	public void unbind(T target) {
		target.viewPager = null;
		target.indicator = null;
	}
}
