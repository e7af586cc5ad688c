/*
 * Presents the auto-play setting as three check boxes that act as a single choice between always,
 * Wi-Fi only and never. The current mode is read from the session when the view is created. A
 * click on one of the boxes logs an analytics action, re-checks all three, saves the mode to the
 * session and posts a DeleteMarker event on the EventBus.
 */
package com.linecorp.linecast.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.settings.DownloadMode;
import com.linecorp.linecast.ui.P7PreferenceBaseFragment;
import com.linecorp.linecast.ui.setting.model.DeleteMarker;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

public class AutoPlayFragment extends P7PreferenceBaseFragment {

    /**
     * Looked up in onCreateView and null before that, so update can run only after the view
     * exists.
     */
    private CheckBoxPreference enableAlwaysPrefs;
    private CheckBoxPreference enableOnlyWifiPrefs;
    private CheckBoxPreference disablePrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings_auto_play);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        enableAlwaysPrefs = (CheckBoxPreference) findPreference(getString(R.string.pref_key_auto_play_enable_always));
        enableOnlyWifiPrefs = (CheckBoxPreference) findPreference(getString(R.string.pref_key_auto_play_enable_only_wifi));
        disablePrefs = (CheckBoxPreference) findPreference(getString(R.string.pref_key_auto_play_disable));

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings_autoplay);
        toolbar.setNavigationIcon(R.drawable.live_actionbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                AutoPlayFragment.this.getActivity().onBackPressed();
            }

        });

        // Shows the mode saved in the session as the starting state.
        update(LineCastApp.getSession().getAutoPlayMode());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page view is logged only while the process is in the foreground.
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logPage("Settings - Auto Play");
        }
    }

    @Override
    public boolean onPreferenceTreeClick(final Preference preference) {
        // Stays null for any key other than the three auto-play keys, which sends the click on to
        // the base class.
        DownloadMode mode = null;

        String key = preference.getKey();
        if (key != null) {
            if (key.equals(getString(R.string.pref_key_auto_play_enable_always))) {
                LineCastApp.getEventTracker().logAction("SettingsVideoAuto-Play", "Always");
                mode = DownloadMode.ENABLE_ALWAYS;
            } else if (key.equals(getString(R.string.pref_key_auto_play_enable_only_wifi))) {
                LineCastApp.getEventTracker().logAction("SettingsVideoAuto-Play", "OnlyWifi");
                mode = DownloadMode.ENABLE_ONLY_WIFI;
            } else if (key.equals(getString(R.string.pref_key_auto_play_disable))) {
                LineCastApp.getEventTracker().logAction("SettingsVideoAuto-Play", "Never");
                mode = DownloadMode.DISABLE;
            }
        }

        if (mode != null) {
            // A click has already toggled the clicked box, so update resets all three, leaving
            // exactly the clicked one checked even if it was checked before.
            update(mode);
            LineCastApp.getSession().setAutoPlayMode(mode);
            EventBus.getDefault().post(new DeleteMarker());
            return true;
        } else {
            return super.onPreferenceTreeClick(preference);
        }
    }

    /**
     * Exactly one box ends up checked for each of the three modes; a mode outside those three
     * would leave every box cleared.
     */
    private void update(DownloadMode mode) {
        enableAlwaysPrefs.setChecked(mode == DownloadMode.ENABLE_ALWAYS);
        enableOnlyWifiPrefs.setChecked(mode == DownloadMode.ENABLE_ONLY_WIFI);
        disablePrefs.setChecked(mode == DownloadMode.DISABLE);
    }

}
