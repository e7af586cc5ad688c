/*
 * Connects the title and subtitle text views of a SimpleTwoTextItem row to its holder. The title
 * id is looked up from androidx.media's R class and the subtitle id from the app's R class; unbind
 * nulls both fields.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.TextView;

import androidx.media.R;

import butterknife.ButterKnife;

public class SimpleTwoTextItem$LocalViewHolder$$ViewBinder<T extends SimpleTwoTextItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title, "field 'titleView'");
    view = finder.findRequiredView(source, com.linecorp.live.R.id.subTitle, "field 'subTitleView'");
    target.subTitleView = finder.castView(view, com.linecorp.live.R.id.subTitle, "field 'subTitleView'");
  }

  @Override
  public void unbind(T target) {
    target.titleView = null;
    target.subTitleView = null;
  }
}
