/*
 * Binds the popup's four view fields by id when ButterKnife.bind is called with the inflated
 * layout, and unbind clears them again. Each lookup is required, so a layout that lacks any of
 * these ids fails at bind time with the field name in the error, rather than leaving a null field.
 */
package com.linecorp.linecast.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class UserChannelWaitPopup$$ViewBinder<T extends UserChannelWaitPopup> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.remainTime = finder.castView((View) finder.findRequiredView(source, R.id.remain_time, "field 'remainTime'"), R.id.remain_time, "field 'remainTime'");
        target.startBtn = finder.castView((View) finder.findRequiredView(source, R.id.start_btn, "field 'startBtn'"), R.id.start_btn, "field 'startBtn'");
        target.scheduleTime = finder.castView((View) finder.findRequiredView(source, R.id.schedule_time, "field 'scheduleTime'"), R.id.schedule_time, "field 'scheduleTime'");
        target.popupDesc = finder.castView((View) finder.findRequiredView(source, R.id.popup_desc, "field 'popupDesc'"), R.id.popup_desc, "field 'popupDesc'");
    }

    @Override
    public void unbind(final T target) {
        target.remainTime = null;
        target.startBtn = null;
        target.scheduleTime = null;
        target.popupDesc = null;
    }
}
