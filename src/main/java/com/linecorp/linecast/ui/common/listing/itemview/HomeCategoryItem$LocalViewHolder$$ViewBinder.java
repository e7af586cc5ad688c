/*
 * Connects the category row holder to its layout. bind looks up each required view by id in the
 * source, casts it and stores it in the matching holder field. unbind sets the same three fields
 * back to null, so the holder stops referencing the views.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.component.HorizontalTagsLayout;
import com.linecorp.live.R;

public class HomeCategoryItem$LocalViewHolder$$ViewBinder<T extends HomeCategoryItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails when the id is absent, and the quoted field name goes into the
    // failure message to identify it.
    view = finder.findRequiredView(source, R.id.tagsLayout, "field 'tagsLayout'");
    target.tagsLayout = (HorizontalTagsLayout) finder.castView(view, R.id.tagsLayout, "field 'tagsLayout'");
    view = finder.findRequiredView(source, R.id.header_text_view, "field 'titleView'");
    target.titleView = (TextView) finder.castView(view, R.id.header_text_view, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.tagsScrollLayout, "field 'horizontalScrollView'");
    target.horizontalScrollView = (HorizontalScrollView) finder.castView(view, R.id.tagsScrollLayout, "field 'horizontalScrollView'");
  }

  @Override public void unbind(T target) {
    target.tagsLayout = null;
    target.titleView = null;
    target.horizontalScrollView = null;
  }
}
