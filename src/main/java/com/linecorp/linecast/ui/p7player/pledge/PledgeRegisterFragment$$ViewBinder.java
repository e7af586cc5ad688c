/*
 * Binds the pledge registration layout to PledgeRegisterFragment through ButterKnife. bind looks
 * up each required view by id, casts it into the matching fragment field, and wraps the fragment's
 * click methods in debouncing listeners. unbind later nulls those fields. Binding must happen
 * before the fragment touches any bound field, and unbind should come only after the fragment has
 * detached its own listeners.
 */
package com.linecorp.linecast.ui.p7player.pledge;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class PledgeRegisterFragment$$ViewBinder<T extends com.linecorp.linecast.ui.p7player.pledge.PledgeRegisterFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent from the inflated
    // layout, so every id here must exist in it.
    view = finder.findRequiredView(source, R.id.edit_mission_title, "field 'missionTitle'");
    target.missionTitle = finder.castView(view, R.id.edit_mission_title, "field 'missionTitle'");
    view = finder.findRequiredView(source, R.id.delete_mission_title, "field 'deleteMissionTitle' and method 'onClickDeleteMissionTitle'");
    target.deleteMissionTitle = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's reset has
    // run, so a rapid double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDeleteMissionTitle();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_mission_ruby, "field 'missionRuby'");
    target.missionRuby = finder.castView(view, R.id.edit_mission_ruby, "field 'missionRuby'");
    view = finder.findRequiredView(source, R.id.delete_mission_ruby, "field 'deleteMissionRuby' and method 'onClickDeleteMissionRuby'");
    target.deleteMissionRuby = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDeleteMissionRuby();
      }
    });
    view = finder.findRequiredView(source, R.id.number_hour, "field 'numberHour'");
    target.numberHour = finder.castView(view, R.id.number_hour, "field 'numberHour'");
    view = finder.findRequiredView(source, R.id.number_minute, "field 'numberMinute'");
    target.numberMinute = finder.castView(view, R.id.number_minute, "field 'numberMinute'");
    view = finder.findRequiredView(source, R.id.save, "field 'saveButton' and method 'onClickSave'");
    target.saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSave();
      }
    });
    // The close button has no field; it is wired only as a click target, so unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.close, "method 'onClickClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
  }

  /**
   * Only the fields are cleared; click listeners stay attached to the views, which go away with
   * the fragment's view.
   */
  @Override
  public void unbind(T target) {
    target.missionTitle = null;
    target.deleteMissionTitle = null;
    target.missionRuby = null;
    target.deleteMissionRuby = null;
    target.numberHour = null;
    target.numberMinute = null;
    target.saveButton = null;
  }
}
