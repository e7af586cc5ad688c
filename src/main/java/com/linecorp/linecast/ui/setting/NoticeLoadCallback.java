/*
 * Receives the result of the notice library's app info request started by AboutFragment. On
 * success it writes the latest version into that fragment's summary; on failure it logs the error.
 */
package com.linecorp.linecast.ui.setting;

import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.live.R;

import jp.quatenex.common.android.notice.h.e_2;
import jp.quatenex.common.android.notice.h.g;

final class NoticeLoadCallback implements jp.quatenex.common.android.notice.c_2<jp.quatenex.common.android.notice.b.a.a_2> {
    final AboutFragment aboutFragment;

    NoticeLoadCallback(AboutFragment fragment) {
        aboutFragment = fragment;
    }

    @Override
    public final void a(boolean success, e_2<jp.quatenex.common.android.notice.b.a.a_2> result) {
        // The answer can arrive after the fragment is gone. In that case nothing is touched.
        if (!ComponentUtils.isFragmentAlive(aboutFragment)) {
            return;
        }

        if (success) {
            jp.quatenex.common.android.notice.b.a.a_2 appInfo = result.a;
            // Field a of the app info becomes the summary of the latest version entry.
            aboutFragment.findPreference(aboutFragment.getString(R.string.pref_key_latest_version)).setSummary(appInfo.a);
        } else {
            g error = result.b;
            // On failure, the error type name and message are logged, and the screen keeps its old
            // summary.
            String type = error.a().name();
            String message = error.getMessage();
            AppLogger.logError("type=" + type + " message=" + message);
        }
    }
}
