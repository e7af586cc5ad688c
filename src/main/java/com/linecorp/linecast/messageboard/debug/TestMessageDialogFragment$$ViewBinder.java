/*
 * Binds the views of TestMessageDialogFragment to its fields and wires the two buttons to their
 * click handlers. bind looks up each id in the source, which the fragment passes as its dialog,
 * assigns the cast view to the matching field, and attaches a listener to the cancel and OK
 * buttons. unbind nulls those fields again. ButterKnife.bind and ButterKnife.unbind in the
 * fragment call these two methods.
 */
package com.linecorp.linecast.messageboard.debug;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class TestMessageDialogFragment$$ViewBinder<T extends TestMessageDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the source; the quoted text names the
    // field in that error message.
    view = finder.findRequiredView(source, R.id.title_text, "field 'titleTextView'");
    target.titleTextView = (TextView) finder.castView(view, R.id.title_text, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.edit_content, "field 'contentEdit'");
    target.contentEdit = (EditText) finder.castView(view, R.id.edit_content, "field 'contentEdit'");
    view = finder.findRequiredView(source, R.id.edit_count, "field 'countEdit'");
    target.countEdit = (EditText) finder.castView(view, R.id.edit_count, "field 'countEdit'");
    view = finder.findRequiredView(source, R.id.edit_interval, "field 'intervalEdit'");
    target.intervalEdit = (EditText) finder.castView(view, R.id.edit_interval, "field 'intervalEdit'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'cancelBtn' and method 'onCancelButtonClick'");
    target.cancelBtn = (Button) finder.castView(view, R.id.btn_cancel, "field 'cancelBtn'");
    // DebouncingOnClickListener filters out rapid repeat clicks, so a quick double tap calls the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onCancelButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_ok, "field 'okBtn' and method 'onOkButtonClick'");
    target.okBtn = (Button) finder.castView(view, R.id.btn_ok, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.onOkButtonClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners stay attached to the button views.
    target.titleTextView = null;
    target.contentEdit = null;
    target.countEdit = null;
    target.intervalEdit = null;
    target.cancelBtn = null;
    target.okBtn = null;
  }
}
