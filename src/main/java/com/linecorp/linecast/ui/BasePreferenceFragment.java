/*
 * Logs each resume of a preference screen under the Fragment tag, with its class name and identity
 * hash, in the same format as BaseFragment.
 */
package com.linecorp.linecast.ui;

import androidx.preference.PreferenceFragmentCompat;

import com.linecorp.linecast.log.AppLogger;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.debug("Fragment", "onResume() " + getClass().getName() + " hash=" + Integer.toHexString(hashCode()));
    }
}
