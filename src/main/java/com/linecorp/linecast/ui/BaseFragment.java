/*
 * Tracks whether the fragment is between onPause and onResume, so that callers can test
 * isFragmentPaused. It also logs each resume with the class name and identity hash under the
 * Fragment tag.
 */
package com.linecorp.linecast.ui;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.log.AppLogger;

public class BaseFragment extends Fragment {

    /**
     * False until the first onPause, and set back to false on each resume.
     */
    private boolean fragmentPaused;

    public boolean isFragmentPaused() {
        return fragmentPaused;
    }

    @Override
    public void onResume() {
        super.onResume();
        debug("onResume()");
        fragmentPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentPaused = true;
    }

    private void debug(String msg) {
        // Using 'Fragment' TAG group in logcat for Fragment lifecycle
        AppLogger.debug("Fragment", msg + " " + getClass().getName() + " hash=" + Integer.toHexString(hashCode()));
    }

}
