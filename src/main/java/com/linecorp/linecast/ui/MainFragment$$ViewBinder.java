/*
 * Wires MainFragment's layout to the fragment when ButterKnife.bind(this, view) runs in
 * onCreateView. Each view is looked up by id, cast, and stored in the fragment's package-private
 * field, and each button gets a listener that calls the matching click method. findRequiredView
 * fails with an error naming the field or method from its description string when an id is
 * missing, so every id here must exist in fragment_main. unbind, reached through
 * ButterKnife.unbind in onDestroyView, clears the fields so the destroyed view hierarchy is no
 * longer referenced.
 */
package com.linecorp.linecast.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class MainFragment$$ViewBinder<T extends MainFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_gnb_home, "field 'btnHome' and method 'onClickGnbHome'");
    target.btnHome = finder.castView(view, R.id.btn_gnb_home, "field 'btnHome'");
    // Debounced listener, so a rapid second tap is ignored instead of calling the tab switch
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGnbHome();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_gnb_ranking, "field 'btnRanking' and method 'onClickGnbRanking'");
    target.btnRanking = finder.castView(view, R.id.btn_gnb_ranking, "field 'btnRanking'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGnbRanking();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_gnb_search, "field 'btnSearch' and method 'onClickGnbSearch'");
    target.btnSearch = finder.castView(view, R.id.btn_gnb_search, "field 'btnSearch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGnbSearch();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_gnb_user, "field 'btnUserPage' and method 'onClickGnbUser'");
    target.btnUserPage = finder.castView(view, R.id.btn_gnb_user, "field 'btnUserPage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGnbUser();
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_toolbar, "field 'bottomToolbar'");
    target.bottomToolbar = view;
    view = finder.findRequiredView(source, R.id.content_area, "field 'contentArea'");
    target.contentArea = finder.castView(view, R.id.content_area, "field 'contentArea'");
    // The record button only gets a click listener. No field refers to it, so unbind has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.btn_gnb_recoding, "method 'onClickGnbRecording'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickGnbRecording();
      }
    });
  }

  /**
   * Only fields are cleared; the click listeners stay on the detached views.
   */
  @Override public void unbind(T target) {
    target.btnHome = null;
    target.btnRanking = null;
    target.btnSearch = null;
    target.btnUserPage = null;
    target.bottomToolbar = null;
    target.contentArea = null;
  }
}
