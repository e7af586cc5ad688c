/*
 * Binds the fragment's pager and indicator fields to the views with those ids in the inflated
 * layout, and clears them again on unbind.
 */
package com.linecorp.linecast.ui.player.gift;

import android.view.View;

import butterknife.ButterKnife;

import com.booking.rtlviewpager.ExtentionRtlViewPager;
import com.linecorp.live.R;
import com.viewpagerindicator.IconPageIndicator;

public class GiftBasicItemListFragment$$ViewBinder<T extends com.linecorp.linecast.ui.player.gift.GiftBasicItemListFragment> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with the given field description when the layout lacks the id, so
		// both views must exist in the layout.
		view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
		target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
		view = finder.findRequiredView(source, R.id.pager_indicator, "field 'indicator'");
		target.indicator = finder.castView(view, R.id.pager_indicator, "field 'indicator'");
	}

	@Override public void unbind(T target) {
		target.viewPager = null;
		target.indicator = null;
	}
}
