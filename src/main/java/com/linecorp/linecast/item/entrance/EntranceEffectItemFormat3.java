/*
 * Entrance item that fades in and out on alpha and shows a medium profile image when the view
 * model asks for a thumbnail.
 */
package com.linecorp.linecast.item.entrance;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.linecorp.linecast.network.obs.DefaultImageSize;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.util.DisplayUtils;

public final class EntranceEffectItemFormat3 extends EntranceEffectItem {

    @Override
    final Animator createEnterAnimator() {
        if (DisplayUtils.isRtl(itemView.getContext())) {
            return ObjectAnimator.ofFloat(
                    itemView, "alpha",
                    0f, 1f);
        } else {
            return ObjectAnimator.ofFloat(
                    itemView, "alpha",
                    0f, 1f);
        }
    }

    @Override
    final Animator createExitAnimator() {
        if (DisplayUtils.isRtl(itemView.getContext())) {
            return ObjectAnimator.ofFloat(
                    itemView, "alpha",
                    1f, 0f);
        } else {
            return ObjectAnimator.ofFloat(
                    itemView, "alpha",
                    1f, 0f);
        }
    }

    @Override
    protected final void bindMessage(User sender) {
        // With no thumbnail the profile view is removed from layout; otherwise it is shown and
        // loaded, and the base binding then sets the name and message.
        if (!viewModel.useThumbnail()) {
            profile.setVisibility(View.GONE);
        } else {
            profile.setVisibility(View.VISIBLE);
            DefaultImageSize.ProfileM.load(profile, sender.getProfileImageUrl(sourceId), true);
        }
        super.bindMessage(sender);
    }
}
