/*
 * Looks up the required title TextView of SimpleTextItem.LocalViewHolder by id, checks its type,
 * and clears it on unbind; the id comes from androidx.media.R.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.TextView;

import androidx.media.R;

import butterknife.ButterKnife;

public class SimpleTextItem$LocalViewHolder$$ViewBinder<T extends SimpleTextItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.titleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'titleView'"), R.id.title, "field 'titleView'");
    }

    @Override
    public void unbind(T target) {
        target.titleView = null;
    }
}
