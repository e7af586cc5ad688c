/*
 * Binds the yes/no poll window's views after the base binder has attached the shared close,
 * close-poll and delete-poll handlers. It binds the question text, the yes and no title and
 * percent texts in a top and a bottom row, their layouts, two check icons and a CustomPercentView.
 * Of the views looked up here, only the two bottom option layouts get listeners, which route taps
 * to onClickYes and onClickNo. unbind calls the base first and then nulls every field this binder
 * set, leaving listeners on the views.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.linecast.ui.poll.windows.view.CustomPercentView;
import com.linecorp.live.R;

public class ParticipateYesNoPollWindow$$ViewBinder<T extends ParticipateYesNoPollWindow> extends ParticipatePollAbstractWindow$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Must come first: the base sets closeAndDeletePoll and the listeners for close, close_poll
    // and delete_poll.
    super.bind(finder, target, source);
    View view;
    // Each findRequiredView fails with the quoted description if the id is missing, so the layout
    // must hold every id below. castView then converts the view to the type given in angle
    // brackets.
    view = finder.findRequiredView(source, R.id.poll_title, "field 'questionEdit'");
    target.questionEdit = finder.<TextView>castView(view, R.id.poll_title, "field 'questionEdit'");
    // The top-row ids fill the ...Top fields, and the bottom-row ids further down fill the
    // ...Bottom and ...bottom fields, spelled as they stand.
    view = finder.findRequiredView(source, R.id.poll_yes_title_top, "field 'pollYesTxtTop'");
    target.pollYesTxtTop = finder.<TextView>castView(view, R.id.poll_yes_title_top, "field 'pollYesTxtTop'");
    view = finder.findRequiredView(source, R.id.poll_yes_percent_top, "field 'pollYesPercentTop'");
    target.pollYesPercentTop = finder.<TextView>castView(view, R.id.poll_yes_percent_top, "field 'pollYesPercentTop'");
    view = finder.findRequiredView(source, R.id.poll_no_title_top, "field 'pollNoTxtTop'");
    target.pollNoTxtTop = finder.<TextView>castView(view, R.id.poll_no_title_top, "field 'pollNoTxtTop'");
    view = finder.findRequiredView(source, R.id.poll_no_percent_top, "field 'pollNoPercentTop'");
    target.pollNoPercentTop = finder.<TextView>castView(view, R.id.poll_no_percent_top, "field 'pollNoPercentTop'");
    view = finder.findRequiredView(source, R.id.poll_yes_title_bottom, "field 'pollYesTxtBottom'");
    target.pollYesTxtBottom = finder.<TextView>castView(view, R.id.poll_yes_title_bottom, "field 'pollYesTxtBottom'");
    view = finder.findRequiredView(source, R.id.poll_yes_percent_bottom, "field 'pollYesPercentbottom'");
    target.pollYesPercentbottom = finder.<TextView>castView(view, R.id.poll_yes_percent_bottom, "field 'pollYesPercentbottom'");
    view = finder.findRequiredView(source, R.id.poll_no_title_bottom, "field 'pollNoTxtbottom'");
    target.pollNoTxtbottom = finder.<TextView>castView(view, R.id.poll_no_title_bottom, "field 'pollNoTxtbottom'");
    view = finder.findRequiredView(source, R.id.poll_no_percent_bottom, "field 'pollNoPercentbottom'");
    target.pollNoPercentbottom = finder.<TextView>castView(view, R.id.poll_no_percent_bottom, "field 'pollNoPercentbottom'");
    // Only the field is set here. The tap handler for this id comes from super.bind and is left in
    // place.
    view = finder.findRequiredView(source, R.id.close, "field 'close'");
    target.close = finder.<ImageView>castView(view, R.id.close, "field 'close'");
    view = finder.findRequiredView(source, R.id.poll_yes_layout_top, "field 'layoutPollYesTop'");
    target.layoutPollYesTop = finder.<LinearLayout>castView(view, R.id.poll_yes_layout_top, "field 'layoutPollYesTop'");
    view = finder.findRequiredView(source, R.id.poll_no_layout_top, "field 'layoutPollNoTop'");
    target.layoutPollNoTop = finder.<LinearLayout>castView(view, R.id.poll_no_layout_top, "field 'layoutPollNoTop'");
    // One view serves as both the stored layout and the tap target, so the description names both
    // the field and the method.
    view = finder.findRequiredView(source, R.id.poll_yes_bottom, "field 'layoutPollYesBottom' and method 'onClickYes'");
    target.layoutPollYesBottom = finder.<LinearLayout>castView(view, R.id.poll_yes_bottom, "field 'layoutPollYesBottom'");
    // The debouncing listener passes the tapped view to onClickYes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickYes(p0);
      }
    });
    // Same pattern as the yes layout, routing taps to onClickNo.
    view = finder.findRequiredView(source, R.id.poll_no_bottom, "field 'layoutPollNoBottom' and method 'onClickNo'");
    target.layoutPollNoBottom = finder.<LinearLayout>castView(view, R.id.poll_no_bottom, "field 'layoutPollNoBottom'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNo(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.yes_check, "field 'yesCheckIcon'");
    target.yesCheckIcon = finder.<ImageView>castView(view, R.id.yes_check, "field 'yesCheckIcon'");
    view = finder.findRequiredView(source, R.id.no_check, "field 'noCheckIcon'");
    target.noCheckIcon = finder.<ImageView>castView(view, R.id.no_check, "field 'noCheckIcon'");
    // The only custom view type bound here; its cast checks against CustomPercentView.
    view = finder.findRequiredView(source, R.id.customPercentView, "field 'customPercentView'");
    target.customPercentView = finder.<CustomPercentView>castView(view, R.id.customPercentView, "field 'customPercentView'");
    view = finder.findRequiredView(source, R.id.poll_yes_no_bottom_layout, "field 'layoutPollYesNoTextBottom'");
    target.layoutPollYesNoTextBottom = finder.<LinearLayout>castView(view, R.id.poll_yes_no_bottom_layout, "field 'layoutPollYesNoTextBottom'");
    view = finder.findRequiredView(source, R.id.poll_yes_no_top_layout, "field 'layoutPollYesNoTextTop'");
    target.layoutPollYesNoTextTop = finder.<LinearLayout>castView(view, R.id.poll_yes_no_top_layout, "field 'layoutPollYesNoTextTop'");
  }

  @Override
  public void unbind(T target) {
    // The base clears closeAndDeletePoll first. The fields below do not overlap with it, so the
    // order does not affect the result.
    super.unbind(target);
    target.questionEdit = null;
    target.pollYesTxtTop = null;
    target.pollYesPercentTop = null;
    target.pollNoTxtTop = null;
    target.pollNoPercentTop = null;
    target.pollYesTxtBottom = null;
    target.pollYesPercentbottom = null;
    target.pollNoTxtbottom = null;
    target.pollNoPercentbottom = null;
    target.close = null;
    target.layoutPollYesTop = null;
    target.layoutPollNoTop = null;
    target.layoutPollYesBottom = null;
    target.layoutPollNoBottom = null;
    target.yesCheckIcon = null;
    target.noCheckIcon = null;
    target.customPercentView = null;
    target.layoutPollYesNoTextBottom = null;
    target.layoutPollYesNoTextTop = null;
  }
}
