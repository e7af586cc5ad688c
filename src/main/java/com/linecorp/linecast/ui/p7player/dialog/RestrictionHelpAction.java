/*
 * Option-list action shown under the given title. When run, it opens the restriction help URL from
 * string resources, with language and country parameters added by NoticeUrls, using the held
 * fragment's context and strings.
 */
package com.linecorp.linecast.ui.p7player.dialog;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.NoticeUrls;
import com.linecorp.linecast.util.IntentUtils;
import com.linecorp.live.R;

public final class RestrictionHelpAction extends LabeledRunnable {

    final Fragment fragment;

    public RestrictionHelpAction(String title, Fragment fragment) {
        super(title);
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        IntentUtils.openUrl(fragment.getContext(),
            NoticeUrls.addLangCountryParams(fragment.getString(R.string.url_help_restriction), null));
    }
}
