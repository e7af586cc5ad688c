/*
 * Base for preference screens that logs every resume with the concrete class name and hex identity
 * hash, like P7BaseFragment but without pause tracking.
 */
package com.linecorp.linecast.ui;

import androidx.preference.PreferenceFragmentCompat;

import com.linecorp.linecast.logging.Logger;

/**
 * Base preference fragment that logs onResume.
 */

public abstract class P7PreferenceBaseFragment extends PreferenceFragmentCompat {
    @Override
    public void onResume() {
        super.onResume();
        debug("onResume()");
    }

    private void debug(String s) {
        Logger.debug("Fragment", s + " " + getClass().getName() + " hash=" + Integer.toHexString(hashCode()));
    }
}
