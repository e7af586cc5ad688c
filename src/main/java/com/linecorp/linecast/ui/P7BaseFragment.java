/*
 * Base class for fragments that logs every resume with the concrete class name and hex identity
 * hash, and keeps a paused flag, set in onPause and cleared in onResume, that subclasses read
 * through isFragmentPaused.
 */
package com.linecorp.linecast.ui;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.logging.Logger;

/**
 * Base fragment that logs onResume and keeps track of the paused state.
 */

public class P7BaseFragment extends Fragment {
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

    private void debug(String s) {
        Logger.debug("Fragment", s + " " + getClass().getName() + " hash=" + Integer.toHexString(hashCode()));
    }

}
