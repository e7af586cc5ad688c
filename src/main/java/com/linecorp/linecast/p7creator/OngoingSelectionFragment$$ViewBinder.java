/*
 * Binds the fragment's layout views to its fields and wires its click handlers. bind lets the
 * parent binder handle inherited views first, then looks up four views by id, casts three of them
 * to TextView or RecyclerView, and attaches debounced listeners that call the fragment's click
 * methods. unbind clears the same four fields after the parent clears its own.
 */
package com.linecorp.linecast.p7creator;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.linecast.ui.common.ItemLoadFragment$$ViewBinder;
import com.linecorp.live.R;

public class OngoingSelectionFragment$$ViewBinder<T extends OngoingSelectionFragment> extends ItemLoadFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Parent binding runs first, so inherited views such as the pledge list and loading views are
    // set before this fragment's own views.
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with this description if the id is absent, so the layout must contain
    // all four ids.
    view = (View) finder.findRequiredView(source, R.id.registerMission, "field 'registerPledgeButton' and method 'onClickRegisterMission'");
    target.registerPledgeButton = (TextView) finder.castView(view, R.id.registerMission, "field 'registerPledgeButton'");
    // The debouncing listener drops clicks that come in quick succession, so a double tap calls
    // onClickRegisterMission once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickRegisterMission();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.registerEvent, "field 'registerEventButton' and method 'onClickRegisterEvent'");
    target.registerEventButton = (TextView) finder.castView(view, R.id.registerEvent, "field 'registerEventButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickRegisterEvent();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.recycler_view_event, "field 'recyclerViewEvent'");
    target.recyclerViewEvent = (RecyclerView) finder.castView(view, R.id.recycler_view_event, "field 'recyclerViewEvent'");
    view = (View) finder.findRequiredView(source, R.id.reload, "field 'reloadButton' and method 'onClickReload'");
    // The reload target is a plain View, so it is stored without a cast.
    target.reloadButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickReload();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // These fields stay null from unbind until the next bind, so nothing may touch them in
    // between.
    target.registerPledgeButton = null;
    target.registerEventButton = null;
    target.recyclerViewEvent = null;
    target.reloadButton = null;
  }
}
