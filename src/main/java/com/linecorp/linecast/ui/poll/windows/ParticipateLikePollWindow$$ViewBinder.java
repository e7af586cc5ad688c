/*
 * Connects the like-poll window's views to its fields after the base binder has attached the
 * shared close, close-poll and delete-poll tap handlers, and nulls those fields again on unbind.
 * Each lookup uses findRequiredView, which fails with the quoted description if the layout lacks
 * the id. Every id listed here must therefore exist in the like-poll layout.
 */
package com.linecorp.linecast.ui.poll.windows;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class ParticipateLikePollWindow$$ViewBinder<T extends ParticipateLikePollWindow> extends ParticipatePollAbstractWindow$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Super runs first, so the close, close_poll and delete_poll listeners are already on their
    // views. The casts below only fill fields and leave those listeners in place.
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.poll_text_question, "field 'questionText'");
    target.questionText = finder.castView(view, R.id.poll_text_question, "field 'questionText'");
    // The btn_like view is both stored in likeImage and given a tap handler, because the layout
    // uses one view for both roles.
    view = finder.findRequiredView(source, R.id.btn_like, "field 'likeImage' and method 'onClickLike'");
    target.likeImage = finder.castView(view, R.id.btn_like, "field 'likeImage'");
    // Taps on the heart go through ButterKnife's debouncing listener and reach onClickLike with
    // the tapped view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLike(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.like_count, "field 'likeCountView'");
    target.likeCountView = finder.castView(view, R.id.like_count, "field 'likeCountView'");
    view = finder.findRequiredView(source, R.id.close, "field 'close'");
    target.close = finder.castView(view, R.id.close, "field 'close'");
    view = finder.findRequiredView(source, R.id.delete_poll, "field 'deletePollButton'");
    target.deletePollButton = finder.castView(view, R.id.delete_poll, "field 'deletePollButton'");
    view = finder.findRequiredView(source, R.id.close_poll, "field 'closePollButton'");
    target.closePollButton = finder.castView(view, R.id.close_poll, "field 'closePollButton'");
    // The base binder already set closeAndDeletePoll from the same id. It is stored here without a
    // cast because the field is a plain View.
    view = finder.findRequiredView(source, R.id.close_delete_layout, "field 'closeAndDeletePoll'");
    target.closeAndDeletePoll = view;
  }

  @Override
  public void unbind(T target) {
    // Super clears closeAndDeletePoll first; the fields this binder set are then nulled too.
    super.unbind(target);
    target.questionText = null;
    target.likeImage = null;
    target.likeCountView = null;
    target.close = null;
    target.deletePollButton = null;
    target.closePollButton = null;
    target.closeAndDeletePoll = null;
  }
}
