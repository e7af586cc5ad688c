/*
 * Dialog action whose run opens the restriction help page, building the URL from the
 * url_help_restriction string through ImageUrls.build with null as the second argument.
 */
package com.linecorp.linecast.ui.p7player.dialog;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.ImageUrls;
import com.linecorp.linecast.ui.AppNavigator;
import com.linecorp.live.R;

public final class RankingDialogs$1 extends DialogAction {
    final /* synthetic */ Fragment val$fragment;

    public RankingDialogs$1(String title, Fragment fragment) {
        super(title);
        this.val$fragment = fragment;
    }

    @Override
    public final void run() {
        AppNavigator.openUrl(this.val$fragment.getContext(), ImageUrls.build(this.val$fragment.getString(R.string.url_help_restriction), null));
    }
}
