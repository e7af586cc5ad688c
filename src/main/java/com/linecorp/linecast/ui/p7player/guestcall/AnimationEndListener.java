/*
 * When a frame animation finishes and the fragment is still alive per CastingFragmentUtil.isAlive,
 * hides the player and resumes collaboration broadcasting through the fragment's live service. The
 * alive check keeps a finished fragment from being touched.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.widget.FrameAnimationView;

final class AnimationEndListener implements FrameAnimationView.FrameAnimationListener {
    final GuestCallFragment fragment;

    AnimationEndListener(GuestCallFragment guestCallFragment) {
        this.fragment = guestCallFragment;
    }

    @Override
    public final void onAnimationEnd() {
        if (FragmentUtils.isAlive(this.fragment)) {
            this.fragment.setPlayerVisibility(false);
            this.fragment.yukiLiveService.resumeCollaboBroadcasting();
        }
    }
}
