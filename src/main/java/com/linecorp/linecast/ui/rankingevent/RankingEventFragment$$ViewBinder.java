/*
 * Extends the ItemLoadFragment binder by one view. bind lets the parent bind its fields first and
 * then adds simpleTextWithErrorView, and unbind clears in the same layered way.
 */
package com.linecorp.linecast.ui.rankingevent;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.ItemLoadFragment$$ViewBinder;
import com.linecorp.live.R;

public class RankingEventFragment$$ViewBinder<T extends RankingEventFragment> extends ItemLoadFragment$$ViewBinder<T> {
    public RankingEventFragment$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        super.bind(finder, target, source);
        // A required lookup, so a layout without simple_text fails here instead of leaving the
        // field null.
        target.simpleTextWithErrorView = (TextView)finder.castView((View)finder.findRequiredView(source, R.id.simple_text, "field 'simpleTextWithErrorView'"), R.id.simple_text, "field 'simpleTextWithErrorView'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.simpleTextWithErrorView = null;
    }
}
