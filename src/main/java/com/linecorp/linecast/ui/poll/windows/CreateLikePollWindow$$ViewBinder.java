/*
 * Binds CreateLikePollWindow's question field, hint text and close icon after the base window's
 * bindings, and nulls them on unbind. A missing id makes findRequiredView fail, and the quoted
 * string names the field in that error.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class CreateLikePollWindow$$ViewBinder<T extends CreateLikePollWindow> extends CreatePollAbstractWindow$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.poll_edit_question, "field 'questionEdit'");
    target.questionEdit = finder.castView(view, R.id.poll_edit_question, "field 'questionEdit'");
    view = finder.findRequiredView(source, R.id.hint_text, "field 'hintTextView'");
    target.hintTextView = finder.castView(view, R.id.hint_text, "field 'hintTextView'");
    view = finder.findRequiredView(source, R.id.close, "field 'close'");
    target.close = finder.castView(view, R.id.close, "field 'close'");
  }

  @Override public void unbind(T target) {
    // Base bindings are cleared first, then the three fields owned by this window.
    super.unbind(target);

    target.questionEdit = null;
    target.hintTextView = null;
    target.close = null;
  }
}
