/*
 * Lets the user pick one of three auto play modes, shown as three check boxes that behave as a
 * single choice. When the view is created, the stored mode from app settings sets the boxes. A
 * click on any box tracks the choice, rewrites all three boxes, saves the mode and posts an
 * EmptySettingEvent. The screen view is tracked on start only while the app is in the foreground.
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
import com.linecorp.linecast.ui.BasePreferenceFragment;
import com.linecorp.linecast.ui.setting.event.EmptySettingEvent;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

public final class AutoPlaySettingsFragment extends BasePreferenceFragment {
    /**
     * The three boxes are looked up in onCreateView and are null before that. setCheckedState
     * needs all three.
     */
    private CheckBoxPreference alwaysCheckBox;
    private CheckBoxPreference onlyWifiCheckBox;
    private CheckBoxPreference disableCheckBox;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings_auto_play);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        alwaysCheckBox = (CheckBoxPreference) findPreference(getString(R.string.pref_key_auto_play_enable_always));
        onlyWifiCheckBox = (CheckBoxPreference) findPreference(getString(R.string.pref_key_auto_play_enable_only_wifi));
        disableCheckBox = (CheckBoxPreference) findPreference(getString(R.string.pref_key_auto_play_disable));

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings_autoplay);
        toolbar.setNavigationIcon(R.drawable.live_actionbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Runs after the lookups above; earlier, setCheckedState would dereference null fields.
        setCheckedState(LineCastApp.getSession().getAutoPlayMode());

        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Skips screen tracking while the process is in the background.
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logPage("Settings - Auto Play");
        }
    }

    @Override
    public final boolean onPreferenceTreeClick(final Preference preference) {
        // Stays null for any key that is not one of the three boxes. Those clicks go to the
        // superclass.
        DownloadMode autoPlayMode = null;
        String key = preference.getKey();

        if (key != null) {
            if (key.equals(getString(R.string.pref_key_auto_play_enable_always))) {
                LineCastApp.getEventTracker().logAction("SettingsVideoAuto-Play", "Always");
                autoPlayMode = DownloadMode.ENABLE_ALWAYS;
            } else if (key.equals(getString(R.string.pref_key_auto_play_enable_only_wifi))) {
                LineCastApp.getEventTracker().logAction("SettingsVideoAuto-Play", "OnlyWifi");
                autoPlayMode = DownloadMode.ENABLE_ONLY_WIFI;
            } else if (key.equals(getString(R.string.pref_key_auto_play_disable))) {
                LineCastApp.getEventTracker().logAction("SettingsVideoAuto-Play", "Never");
                autoPlayMode = DownloadMode.DISABLE;
            }
        }

        if (autoPlayMode != null) {
            // Re-applying the state keeps exactly one box checked, including when the user taps
            // the box that was already checked.
            setCheckedState(autoPlayMode);
            LineCastApp.getSession().setAutoPlayMode(autoPlayMode);

            // Posted only after the new mode is saved.
            EventBus.getDefault().post(new EmptySettingEvent());
            return true;
        }

        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Checks only the box that matches the mode. A null mode leaves all three unchecked.
     */
    private void setCheckedState(final DownloadMode autoPlayMode) {
        alwaysCheckBox.setChecked(autoPlayMode == DownloadMode.ENABLE_ALWAYS);
        onlyWifiCheckBox.setChecked(autoPlayMode == DownloadMode.ENABLE_ONLY_WIFI);
        disableCheckBox.setChecked(autoPlayMode == DownloadMode.DISABLE);
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
