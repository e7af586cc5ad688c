/*
 * Wires the fragment's toolbar field on top of the parent binder's work: bind first runs the
 * parent's binding, then looks up the required toolbar view and casts it into the field, and
 * unbind clears that field after the parent's unbind.
 */
package com.linecorp.linecast.ui.rankingevent;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.ItemLoadFragment$$ViewBinder;
import com.linecorp.live.R;

public class RankingEventListFragment$$ViewBinder<T extends RankingEventListFragment> extends ItemLoadFragment$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.toolbar = null;
    }
}
