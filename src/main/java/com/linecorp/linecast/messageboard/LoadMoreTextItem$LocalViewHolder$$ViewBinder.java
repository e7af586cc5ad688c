/*
 * ButterKnife binder for LoadMoreTextItem's holder: bind looks up btn_load_more and progress in
 * the source view and stores them in the holder's two fields, and unbind nulls both.
 */
package com.linecorp.linecast.messageboard;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class LoadMoreTextItem$LocalViewHolder$$ViewBinder<T extends LoadMoreTextItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.loadMoreButton = finder.castView((View) finder.findRequiredView(source, R.id.btn_load_more, "field 'loadMoreButton'"), R.id.btn_load_more, "field 'loadMoreButton'");
        // Each lookup throws if its id is missing, so the layout must contain both views.
        target.progressBar = finder.castView((View) finder.findRequiredView(source, R.id.progress, "field 'progressBar'"), R.id.progress, "field 'progressBar'");
    }

    @Override
    public void unbind(T target) {
        target.loadMoreButton = null;
        target.progressBar = null;
    }
}
