/*
 * Extends the base binder for CreateYesNoPollWindow. bind first lets the superclass wire the done
 * button, warning text and close handler, then finds and casts the question, option, close and
 * layout views into the target's fields. unbind clears the superclass fields first and then these.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class CreateYesNoPollWindow$$ViewBinder<T extends CreateYesNoPollWindow> extends CreatePollAbstractWindow$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Must run first so that doneButton and ngWordText are set on the target along with the fields
    // below.
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.poll_title, "field 'questionEdit'");
    target.questionEdit = finder.castView(view, R.id.poll_title, "field 'questionEdit'");
    view = finder.findRequiredView(source, R.id.poll_yes_title, "field 'pollYesTxt'");
    target.pollYesTxt = finder.castView(view, R.id.poll_yes_title, "field 'pollYesTxt'");
    view = finder.findRequiredView(source, R.id.poll_no_title, "field 'pollNoTxt'");
    target.pollNoTxt = finder.castView(view, R.id.poll_no_title, "field 'pollNoTxt'");
    // R.id.close is looked up again here because the superclass attaches only its click listener
    // and stores no field for it.
    view = finder.findRequiredView(source, R.id.close, "field 'close'");
    target.close = finder.castView(view, R.id.close, "field 'close'");
    view = finder.findRequiredView(source, R.id.poll_functions, "field 'layoutPoll'");
    target.layoutPoll = finder.castView(view, R.id.poll_functions, "field 'layoutPoll'");
    view = finder.findRequiredView(source, R.id.poll_yes_layout, "field 'layoutPollYes'");
    target.layoutPollYes = finder.castView(view, R.id.poll_yes_layout, "field 'layoutPollYes'");
    view = finder.findRequiredView(source, R.id.poll_no_layout, "field 'layoutPollNo'");
    target.layoutPollNo = finder.castView(view, R.id.poll_no_layout, "field 'layoutPollNo'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.questionEdit = null;
    target.pollYesTxt = null;
    target.pollNoTxt = null;
    target.close = null;
    target.layoutPoll = null;
    target.layoutPollYes = null;
    target.layoutPollNo = null;
  }
}
