/*
 * The format 3 slot fades its container in and out, and shows a medium profile image only when the
 * model asks for a thumbnail.
 */
package com.linecorp.linecast.item.entrance;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.util.DisplayUtil;

public final class FadeEntranceItem extends EntranceEffectItem {


    @Override
    final Animator createEnterAnimator() {
        if (DisplayUtil.isRtl(itemView.getContext())) {
            return ObjectAnimator.ofFloat(itemView, "alpha", 0f, 1f);
        } else {
            return ObjectAnimator.ofFloat(itemView, "alpha", 0f, 1f);
        }
    }

    @Override
    final Animator createExitAnimator() {
        if (DisplayUtil.isRtl(itemView.getContext())) {
            return ObjectAnimator.ofFloat(itemView, "alpha", 1f, 0f);
        } else {
            return ObjectAnimator.ofFloat(itemView, "alpha", 1f, 0f);
        }
    }

    @Override
    protected final void bindMessage(User sender) {
        if (!viewModel.useThumbnail()) {
            profile.setVisibility(View.GONE);
        } else {
            profile.setVisibility(View.VISIBLE);
            ImageSize.ProfileM.loadWithDefaults(profile, sender.getProfileImageUrl(sourceId), true);
        }
        super.bindMessage(sender);
    }

}
