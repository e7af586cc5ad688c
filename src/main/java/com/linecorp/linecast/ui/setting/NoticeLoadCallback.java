/*
 * Receives the result of the notice library's app info request started by AboutFragment. On
 * success it writes the latest version into that fragment's summary; on failure it logs the error.
 */
package com.linecorp.linecast.ui.setting;

import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.live.R;

import jp.quatenex.common.android.notice.NoticeCallback;
import jp.quatenex.common.android.notice.appinfo.model.AppInfoData;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;

final class NoticeLoadCallback implements NoticeCallback<AppInfoData> {
    final AboutFragment aboutFragment;

    NoticeLoadCallback(AboutFragment fragment) {
        aboutFragment = fragment;
    }

    @Override
    public final void onResult(boolean success, NoticeCallbackResult<AppInfoData> result) {
        // The answer can arrive after the fragment is gone. In that case nothing is touched.
        if (!ComponentUtils.isFragmentAlive(aboutFragment)) {
            return;
        }

        if (success) {
            AppInfoData appInfo = result.data;
            // The version of the app info becomes the summary of the latest version entry.
            aboutFragment.findPreference(aboutFragment.getString(R.string.pref_key_latest_version)).setSummary(appInfo.version);
        } else {
            NoticeException error = result.error;
            // On failure, the error type name and message are logged, and the screen keeps its old
            // summary.
            String type = error.getError().name();
            String message = error.getMessage();
            AppLogger.logError("type=" + type + " message=" + message);
        }
    }
}
