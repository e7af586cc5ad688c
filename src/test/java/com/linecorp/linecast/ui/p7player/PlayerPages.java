package com.linecorp.linecast.ui.p7player;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/** The player's pager holds a page (PlayerFragment) for the streams either side too; this finds the one playing. */
final class PlayerPages {

    private PlayerPages() {
    }

    /** The page whose stream the player has loaded. */
    static PlayerFragment current(Activity activity) {
        for (Fragment container : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            for (Fragment page : container.getChildFragmentManager().getFragments()) {
                if (page instanceof PlayerFragment && ((PlayerFragment) page).playInfo != null) {
                    return (PlayerFragment) page;
                }
            }
        }
        throw new AssertionError("no player page has loaded its stream");
    }
}
