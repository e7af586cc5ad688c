/*
 * Binds and clears P7WebViewActivity's annotated view fields for ButterKnife. bind looks up each
 * required view by id in source and casts it into the target's field, using the quoted field name
 * if the view is absent. unbind nulls both fields so the activity no longer holds the views.
 */
package com.linecorp.linecast.ui.setting;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.P7WebView;
import com.linecorp.live.R;

public class P7WebViewActivity$$ViewBinder<T extends P7WebViewActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.p7webview, "field 'p7WebView'");
        target.p7WebView = finder.castView(view, R.id.p7webview, "field 'p7WebView'");
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    }

    @Override public void unbind(T target) {
        target.p7WebView = null;
        target.toolbar = null;
    }
}
