/*
 * Connects the single large VIP image field of VipPageLargeItem's holder to its view by id,
 * failing with the quoted description if the view is missing or not an ImageView, and clears it on
 * unbind.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class VipPageLargeItem$LocalViewHolder$$ViewBinder<T extends VipPageLargeItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, T target, Object source) {
		target.vipLargeIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.vip_page_large, "field 'vipLargeIcon'"), R.id.vip_page_large, "field 'vipLargeIcon'");
	}

	@Override
	public void unbind(T target) {
		target.vipLargeIcon = null;
	}
}
