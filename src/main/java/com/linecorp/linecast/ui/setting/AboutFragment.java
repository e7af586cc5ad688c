/*
 * Shows the About settings screen from a preference XML: the current app version, the latest
 * version fetched from the notice service, and entries that open the privacy policy, the terms,
 * the legal notice or the store page. Preferences are added in onCreate, before onCreateView looks
 * them up through applyCurrentValue. Each terms URL comes from GlobalConfigManager and gets
 * language and country parameters before it is opened in P7WebViewActivity.
 */
package com.linecorp.linecast.ui.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;

import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.P7PreferenceBaseFragment;
import com.linecorp.linecast.ui.common.NoticeUrls;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.util.IntentUtils;
import com.linecorp.live.R;

import jp.quatenex.common.android.notice.NoticeCallback;
import jp.quatenex.common.android.notice.NoticeManager;
import jp.quatenex.common.android.notice.appinfo.model.AppInfoData;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.model.NoticeException;

public class AboutFragment extends P7PreferenceBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_about);

        // The legal entry is hidden when the config has no legal-notice URL, so its click branch
        // is reached only when a URL exists.
        if (TextUtils.isEmpty(GlobalConfigManager.getInstance().getTermsInfo().getLegalNoticeUrl())) {
            findPreference(getString(R.string.pref_key_legal))
                    .setVisible(false);
        }
    }

    /**
     * Left empty because the preferences are added in onCreate with addPreferencesFromResource.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings_about_line_live);
        toolbar.setNavigationIcon(R.drawable.live_actionbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // The toolbar's back arrow behaves like the system back key.
                AboutFragment.this.getActivity().onBackPressed();
            }

        });
        applyCurrentValue();
        return view;
    }

    @Override
    public boolean onPreferenceTreeClick(final Preference preference) {
        String key = preference.getKey();
        if (key != null) {
            if (key.equals(getString(R.string.pref_key_privacy_policy))) {
                String url = GlobalConfigManager.getInstance().getTermsInfo().getPrivacyPolicyUrl();
                url = NoticeUrls.addLangCountryParams(url, GlobalConfigManager.getInstance().getCountry2());
                startActivity(P7WebViewActivity.createIntent(getActivity(), getString(R.string.settings_about_line_live_policy), url));
                return true;
            } else if (key.equals(getString(R.string.pref_key_eula))) {
                String url = GlobalConfigManager.getInstance().getTermsInfo().getTermsUrl();
                url = NoticeUrls.addLangCountryParams(url, GlobalConfigManager.getInstance().getCountry2());
                startActivity(P7WebViewActivity.createIntent(getActivity(), getString(R.string.settings_about_line_live_terms), url));
                return true;
            } else if (key.equals(getString(R.string.pref_key_legal))) {
                String url = GlobalConfigManager.getInstance().getTermsInfo().getLegalNoticeUrl();
                url = NoticeUrls.addLangCountryParams(url, GlobalConfigManager.getInstance().getCountry2());
                startActivity(P7WebViewActivity.createIntent(getActivity(), getString(R.string.settings_about_line_live_legal), url));
                return true;
            } else if (key.equals(getString(R.string.pref_key_latest_version))) {
                // The store link comes from a string resource and opens outside the app through
                // IntentUtils.
                IntentUtils.openUrl(getActivity(), getString(R.string.url_market_app));
                return true;
            }
        }
        return super.onPreferenceTreeClick(preference);
    }

    private void applyCurrentValue() {
        // The summary starts from the fixed version string and is set on the current-version
        // preference once it is built.
        StringBuilder sb = new StringBuilder("2.9.5");
        // the build number is only shown for RC and BETA builds
        if ("REAL".equals("RC") || "REAL".equals("BETA")) {
            sb.append(" (28001)");
        }
        findPreference(getString(R.string.pref_key_current_version)).setSummary(sb.toString());

        // The callback can arrive after the user has left the screen, so it first checks that the
        // fragment is still active before it touches any preference.
        NoticeManager.fetchAppInfo(new NoticeCallback<AppInfoData>() {

            @Override
            public final void onResult(final boolean success, final NoticeCallbackResult<AppInfoData> result) {
                if (!FragmentUtils.isFragmentActive(AboutFragment.this)) {
                    return;
                }

                // On success the fetched version becomes the latest-version summary; on failure
                // only the error type and message are logged, and the summary is left as it was.
                if (success) {
                    AppInfoData appInfo = result.data;
                    findPreference(getString(R.string.pref_key_latest_version)).setSummary(appInfo.version);
                } else {
                    NoticeException.ErrorType errorType = result.error.getError();
                    String errorMessage = result.error.getMessage();
                    Logger.logError("type=" + errorType.name() + " message=" + errorMessage);
                }
            }
        });
    }

}
