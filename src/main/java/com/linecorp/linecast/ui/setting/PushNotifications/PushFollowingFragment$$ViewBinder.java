/*
 * Finds each view the fragment needs in the given source by id and stores it on the matching field
 * of the target, after the parent binder has bound its own fields. unbind clears those same fields
 * so the fragment no longer holds the views. Each lookup passes a field description that
 * findRequiredView can report when the id is absent.
 */
package com.linecorp.linecast.ui.setting.PushNotifications;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.ItemLoadFragment$$ViewBinder;
import com.linecorp.live.R;

public class PushFollowingFragment$$ViewBinder<T extends PushFollowingFragment> extends ItemLoadFragment$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        // castView turns the found View into the field's declared type, a Toolbar here.
        // secondLineView and swipelayout are plain View fields, so they are assigned without a
        // cast.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.notification_switch_view, "field 'notificationSwitchView'");
        target.notificationSwitchView = finder.castView(view, R.id.notification_switch_view, "field 'notificationSwitchView'");
        view = finder.findRequiredView(source, R.id.description_view, "field 'descriptionView'");
        target.descriptionView = finder.castView(view, R.id.description_view, "field 'descriptionView'");
        view = finder.findRequiredView(source, R.id.second_line_view, "field 'secondLineView'");
        target.secondLineView = view;
        view = finder.findRequiredView(source, R.id.swipelayout, "field 'swipelayout'");
        target.swipelayout = view;
    }

    @Override public void unbind(T target) {
        // The parent clears its own fields first, then the five fields bound above are set to
        // null.
        super.unbind(target);
        target.toolbar = null;
        target.notificationSwitchView = null;
        target.descriptionView = null;
        target.secondLineView = null;
        target.swipelayout = null;
    }
}
