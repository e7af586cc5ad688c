/*
 * Connects the window's option container, question text and close/delete view to their layout ids,
 * after the parent binder has bound its own fields. Unbinding clears the same three fields.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class ParticipateGeneralPollWindow$$ViewBinder<T extends com.linecorp.linecast.ui.poll.windows.ParticipateGeneralPollWindow> extends com.linecorp.linecast.ui.poll.windows.ParticipatePollAbstractWindow$$ViewBinder<T> {
  /**
   * The parent binder runs first. Each lookup here is required, so a missing id makes binding fail
   * with the quoted field name in the message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.poll_options_container, "field 'optionsContainer'");
    target.optionsContainer = finder.castView(view, R.id.poll_options_container, "field 'optionsContainer'");
    view = finder.findRequiredView(source, R.id.poll_text_question, "field 'questionText'");
    target.questionText = finder.castView(view, R.id.poll_text_question, "field 'questionText'");
    view = finder.findRequiredView(source, R.id.close_delete_layout, "field 'closeAndDeletePoll'");
    // closeAndDeletePoll is declared as a plain View, so the found view is stored without a cast.
    target.closeAndDeletePoll = view;
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // These are cleared after the parent unbinds, so the window keeps no references to views after
    // teardown.
    target.optionsContainer = null;
    target.questionText = null;
    target.closeAndDeletePoll = null;
  }
}
