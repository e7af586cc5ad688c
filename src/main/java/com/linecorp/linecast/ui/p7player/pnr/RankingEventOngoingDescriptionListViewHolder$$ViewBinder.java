/*
 * Looks up the view with id recycler_view and stores it in
 * RankingEventOngoingDescriptionListViewHolder.recyclerView, failing if the layout lacks that id.
 * On unbind it sets the field back to null so the holder drops the view.
 */
package com.linecorp.linecast.ui.p7player.pnr;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class RankingEventOngoingDescriptionListViewHolder$$ViewBinder<T extends RankingEventOngoingDescriptionListViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.recyclerView = finder.castView((View) finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'"), R.id.recycler_view, "field 'recyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
  }
}
