/*
 * Listens for system UI visibility changes on behalf of the fragment. When the navigation bar
 * hides, it snaps each pager child whose page is partly shifted upward to an upward shift of the
 * full height of the given view.
 */
package com.linecorp.linecast.ui.p7player;

import android.view.View;

final class PlayerContainerFragment$6 implements android.view.View.OnSystemUiVisibilityChangeListener {
    final PlayerContainerFragment fragment;
    final View view;

    PlayerContainerFragment$6(PlayerContainerFragment playerContainerFragment, View view) {
        this.fragment = playerContainerFragment;
        this.view = view;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // Navigation bar hidden: keep pages that are shifted up by less than the view's height fully shifted
        if ((visibility & 2) != 0) {
            for (int i = 0; i < fragment.playerViewPager.getChildCount(); i++) {
                float translationY = fragment.playerViewPager.getChildAt(i).getTranslationY();
                // Only negative offsets smaller in size than the height qualify. For example, with
                // a height of 120, a translation of -40 becomes -120, while -120, -200 and 0 stay
                // as they are.
                if (translationY < 0.0F && Math.abs(translationY) < ((float) view.getHeight())) {
                    fragment.playerViewPager.getChildAt(i).setTranslationY((float) (-view.getHeight()));
                }
            }
        }
    }
}
