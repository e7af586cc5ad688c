/*
 * Fills the fragment's view fields from the inflated layout and clears them again. bind looks up
 * each required id in source through the finder, and casts the view where the field's type is
 * narrower than View. unbind nulls the same four fields, so any field added to bind must also be
 * cleared there.
 */
package com.linecorp.linecast.ui.p7player;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.pager.VerticalLoopViewPager;
import com.linecorp.live.R;

public class PlayerContainerFragment$$ViewBinder<T extends PlayerContainerFragment> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// The description string names the target field and is used only in the finder's error
		// message when the id is absent.
		view = finder.findRequiredView(source, R.id.dimmed_view, "field 'dimmedView'");
		target.dimmedView = view;
		view = finder.findRequiredView(source, R.id.player_view_pager, "field 'playerViewPager'");
		// castView gives back the view as the type of playerViewPager, which is
		// VerticalLoopViewPager by the import.
		target.playerViewPager = finder.castView(view, R.id.player_view_pager, "field 'playerViewPager'");
		view = finder.findRequiredView(source, R.id.program_progress, "field 'programLoadingView'");
		target.programLoadingView = view;
		view = finder.findRequiredView(source, R.id.program_result_container, "field 'programResultContainer'");
		target.programResultContainer = finder.castView(view, R.id.program_result_container, "field 'programResultContainer'");
	}

	@Override public void unbind(T target) {
		target.dimmedView = null;
		target.playerViewPager = null;
		target.programLoadingView = null;
		target.programResultContainer = null;
	}
}
