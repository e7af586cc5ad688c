/*
 * Binds CreateGeneralPollWindow's scroll view, option container and question field after the base
 * window's bindings, and clears them on unbind. findRequiredView fails when an id is absent from
 * the layout, and the quoted string names the field in that failure.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class CreateGeneralPollWindow$$ViewBinder<T extends CreateGeneralPollWindow> extends CreatePollAbstractWindow$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.scroll_layout, "field 'scrollLayout'");
    target.scrollLayout = finder.castView(view, R.id.scroll_layout, "field 'scrollLayout'");
    view = finder.findRequiredView(source, R.id.poll_options_container, "field 'optionListContainer'");
    target.optionListContainer = finder.castView(view, R.id.poll_options_container, "field 'optionListContainer'");
    view = finder.findRequiredView(source, R.id.poll_edit_question, "field 'questionEdit'");
    target.questionEdit = finder.castView(view, R.id.poll_edit_question, "field 'questionEdit'");
  }

  @Override public void unbind(T target) {
    // The base fields are cleared first, then the three fields owned here, so the window keeps no
    // references to destroyed views.
    super.unbind(target);

    target.scrollLayout = null;
    target.optionListContainer = null;
    target.questionEdit = null;
  }
}
