/*
 * Binds the fragment's required toolbar view after the parent binder's views, and clears it again
 * on unbind.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.ItemLoadFragment$$ViewBinder;
import com.linecorp.live.R;

public class PledgeListFragment$$ViewBinder<T extends PledgeListFragment> extends ItemLoadFragment$$ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, T target, Object source) {
		super.bind(finder, target, source);
		// findRequiredView takes a field-name description that it can use if the view is missing.
		target.toolbar = (Toolbar)finder.castView(((View)finder.findRequiredView(source, R.id.toolbar, "field \'toolbar\'")), R.id.toolbar, "field \'toolbar\'");
	}

	@Override
	public void unbind(T target) {
		super.unbind(target);
		// Cleared after the parent unbind so the fragment holds no view reference.
		target.toolbar = null;
	}
}
