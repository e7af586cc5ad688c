/*
 * Binds MyOptionMenuController's action-bar fields to views found by id in an inflated layout, and
 * clears them again on unbind. The setting, red-dot, share, back and more views are looked up as
 * optional, so a layout without them leaves those fields null. The notification group, message
 * icon, badge and title are looked up as required. Each found view is cast to the type of the
 * field it fills.
 */
package com.linecorp.linecast.ui.userpage.controller;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class MyOptionMenuController$$ViewBinder<T extends MyOptionMenuController> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findOptionalView returns null when the id is absent, and castView passes that null
        // through, so this field and the other optional ones may stay null after binding.
        target.settingView = finder.castView(finder.findOptionalView(source, R.id.setting_menu, null),
                R.id.setting_menu, "field 'settingView'");
        target.settingViewRedDot = finder.castView(finder.findOptionalView(source, R.id.setting_menu_red_dot, null),
                R.id.setting_menu_red_dot, "field 'settingViewRedDot'");
        // A required lookup fails with the given field description when the id is missing, so the
        // controller may use this view and the other required ones without null checks.
        target.notificationView = finder.castView(
                finder.findRequiredView(source, R.id.notification_menu, "field 'notificationView'"),
                R.id.notification_menu, "field 'notificationView'");
        target.notiIconView = finder.castView(
                finder.findRequiredView(source, R.id.noti_message_icon, "field 'notiIconView'"),
                R.id.noti_message_icon, "field 'notiIconView'");
        target.notiBadgeView = finder.castView(
                finder.findRequiredView(source, R.id.new_icon, "field 'notiBadgeView'"),
                R.id.new_icon, "field 'notiBadgeView'");
        target.shareView = finder.castView(finder.findOptionalView(source, R.id.share_icon, null),
                R.id.share_icon, "field 'shareView'");
        target.titleView = finder.castView(
                finder.findRequiredView(source, R.id.title_view, "field 'titleView'"),
                R.id.title_view, "field 'titleView'");
        target.backView = finder.castView(finder.findOptionalView(source, R.id.back_menu, null),
                R.id.back_menu, "field 'backView'");
        target.moreView = finder.castView(finder.findOptionalView(source, R.id.more_icon, null),
                R.id.more_icon, "field 'moreView'");
    }

    @Override
    public void unbind(T target) {
        // Clearing every field lets the controller drop its references to the inflated views.
        target.settingView = null;
        target.settingViewRedDot = null;
        target.notificationView = null;
        target.notiIconView = null;
        target.notiBadgeView = null;
        target.shareView = null;
        target.titleView = null;
        target.backView = null;
        target.moreView = null;
    }
}
