package com.linecorp.linecast.billing;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.apng.core.ApngDrawable;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.level.StreamerLevelViews;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.util.apnghelper.IApngPlayer;
import com.linecorp.live.R;

/**
 * Fills a row's badge container for a user who may be on air: nothing when off air; otherwise the
 * live badge (the private badge for a private stream) and, when asked, the animated badge of the
 * live mode (video or audio), whose animation follows the list's lifecycle through apngManager.
 */
public final class LiveBadgeHelper {
    public static final LiveBadgeHelper instance = new LiveBadgeHelper();

    private LiveBadgeHelper() {
    }

    public void bind(boolean onAir, boolean isPrivate, LiveMode liveMode, ViewGroup badgeContainer,
                     final RecyclerItemViewApngManager apngManager, boolean showLiveModeBadge) {
        if (badgeContainer == null) {
            return;
        }
        // Rows are recycled, so the badges of the previous user are always dropped first.
        badgeContainer.removeAllViews();
        if (!onAir) {
            badgeContainer.setVisibility(View.GONE);
            return;
        }
        badgeContainer.setVisibility(View.VISIBLE);

        ImageView liveBadge = new ImageView(badgeContainer.getContext());
        liveBadge.setImageResource(isPrivate ? R.drawable.ic_player_search_private_badge : R.drawable.badge_icon_live);
        badgeContainer.addView(liveBadge, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (showLiveModeBadge && apngManager != null) {
            ImageView modeBadge = new ImageView(badgeContainer.getContext());
            badgeContainer.addView(modeBadge, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            StreamerLevelViews.showLiveModeBadge(modeBadge, liveMode, apngManager, new IApngPlayer.NoOpApngAnimationListener() {
                @Override
                public void onLoaded(Drawable drawable) {
                    if (drawable instanceof ApngDrawable) {
                        apngManager.register((ApngDrawable) drawable);
                    }
                }

                @Override
                public void onFrame(Drawable drawable) {
                    if (drawable instanceof ApngDrawable) {
                        apngManager.unregister((ApngDrawable) drawable);
                    }
                }
            });
        }
    }
}
