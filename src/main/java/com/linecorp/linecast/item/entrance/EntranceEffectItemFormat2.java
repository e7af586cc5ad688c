/*
 * The format 2 slot slides its container in horizontally over 300 ms, fades it out on exit, and
 * shifts the user name depending on whether a small profile thumbnail is shown.
 */
package com.linecorp.linecast.item.entrance;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.live.R;

public class EntranceEffectItemFormat2 extends EntranceEffectItem {

    @Bind(R.id.layer_image_container) FrameLayout layerImageContainer;

    @Override
    final Animator createEnterAnimator() {
        // In right-to-left layouts the view starts one screen width to the right, otherwise one
        // width to the left, and moves to 0.
        if (DisplayUtil.isRtl(itemView.getContext())) {
            return ObjectAnimator.ofFloat(itemView, "translationX", DisplayUtil.getScreenWidth(), 0);
        } else {
            return ObjectAnimator.ofFloat(itemView, "translationX", -DisplayUtil.getScreenWidth(), 0);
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
        // The cast requires the name view's parent to use LinearLayout params.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) entranceMessageUserName.getLayoutParams();
        // Without a thumbnail the container is hidden and the name gets a 27.5 dp margin. With
        // one, the small profile image is loaded and the margin shrinks to 6.5 dp. From API 17,
        // marginStart is set alongside leftMargin so the spacing follows layout direction.
        if (!viewModel.useThumbnail()) {
            layerImageContainer.setVisibility(View.GONE);
            lp.leftMargin = DisplayUtil.dpToPx(27.5f);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.setMarginStart(DisplayUtil.dpToPx(27.5f));
            }
        } else {
            layerImageContainer.setVisibility(View.VISIBLE);
            ImageSize.ProfileS.loadWithDefaults(profile, sender.getProfileImageUrl(sourceId), true);
            lp.leftMargin = DisplayUtil.dpToPx(6.5f);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.setMarginStart(DisplayUtil.dpToPx(6.5f));
            }
        }
        entranceMessageUserName.setLayoutParams(lp);
        super.bindMessage(sender);
    }
}
