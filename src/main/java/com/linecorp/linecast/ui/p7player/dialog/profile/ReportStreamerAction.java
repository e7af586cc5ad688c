/*
 * Report entry of the manage action sheet. run shows a Yes/Cancel confirmation with the report
 * alert text from the fragment's resources. It hands a Report UserPopupEvent to EventBus.a().d as
 * soon as the question appears. The fragment is kept only for its context and strings.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.p7player.event.UserPopupEvent;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

final class ReportStreamerAction extends DialogAction {
    final StreamerProfileDialogFragment fragment;

    ReportStreamerAction(final StreamerProfileDialogFragment fragment, final String s) {
        super(s);
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        DialogHelper.showConfirm(fragment.getContext(), fragment.getString(R.string.player_settings_report_alert), new DialogAction(fragment.getString(R.string.common_yes)) {
            @Override
            public void run() {
            }
        }, new DialogAction(fragment.getString(R.string.common_cancel)) {

            @Override
            public void run() {
            }
        });
        EventBus.getDefault().post(new UserPopupEvent("UserPopup_Detail", "Report", null));
    }
}
