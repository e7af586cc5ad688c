/*
 * Copies the toolbar, progress bar and error view from the layout into the activity's
 * package-visible fields on bind, and clears them on unbind. Each view is looked up as required
 * and then cast to its field's type. The layout must therefore contain all three ids with matching
 * view types.
 */
package com.linecorp.linecast.ui.auth;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

public class YouTuBeLoginActivity$$ViewBinder<T extends YouTuBeLoginActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = (View) finder.findRequiredView(source, R.id.progress, "field 'progress'");
        target.progress = (ProgressBar) finder.castView(view, R.id.progress, "field 'progress'");
        view = (View) finder.findRequiredView(source, R.id.error, "field 'errorView'");
        target.errorView = (ErrorView) finder.castView(view, R.id.error, "field 'errorView'");
    }

    @Override
    public void unbind(T target) {
        // After unbind the activity holds no view references, and any later use of these fields
        // finds null.
        target.toolbar = null;
        target.progress = null;
        target.errorView = null;
    }
}
