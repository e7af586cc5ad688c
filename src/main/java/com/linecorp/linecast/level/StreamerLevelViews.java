/*
 * Binds streamer level UI: a level badge with band-specific background, animated through APNG for
 * SUPER_STAR and CELEB; a live-mode badge animation; and a band-specific background behind live
 * views. The minimum visible level is read from GlobalConfigManager once, when the class is
 * initialized.
 */
package com.linecorp.linecast.level;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.util.ApngHelper;
import com.linecorp.linecast.util.apnghelper.IApngPlayer;
import com.linecorp.live.R;

import kotlinx.coroutines.CoroutineScope;

public final class StreamerLevelViews {

    /**
     * Read once at class load, so later config changes are not seen. A value of 0 hides every
     * badge, celeb included.
     */
    private static int minVisibleLevel = GlobalConfigManager.getInstance().getMinDisplayLevel();

    public static void bindStreamerLevelView(ViewGroup viewGroup, int level, boolean isCeleb, final CoroutineScope scope, final IApngPlayer.ApngAnimationListener apngAnimationListener) {
        // Parsed as zero OR (below threshold AND not celeb). With a threshold of 5, a non-celeb at
        // level 3 is hidden, while a celeb at level 3 is shown.
        if (minVisibleLevel == 0 || (level < minVisibleLevel) && !isCeleb) {
            viewGroup.setVisibility(View.GONE);
            return;
        } else {
            viewGroup.setVisibility(View.VISIBLE);
        }

        ImageView levelBgImage = (ImageView) viewGroup.findViewById(R.id.streamer_level_view_bg);
        LevelTextView levelText = (LevelTextView) viewGroup.findViewById(R.id.streamer_level_text_view);

        // If either child view is missing, the group stays visible but is not bound.
        if (levelBgImage == null || levelText == null) {
            return;
        }

        // Forcing 9999 makes forLevel return CELEB whatever level was passed.
        if (isCeleb) {
            level = StreamerLevel.CELEB.maxLevel;
        }

        levelText.setLevel(isCeleb ? LevelTextView.LevelType.CELEB : LevelTextView.LevelType.STREAMER, level, false, true);
        // Cleared first so a NEWBIE bind leaves the image empty instead of keeping an earlier
        // band's drawable.
        levelBgImage.setBackground(null);
        levelBgImage.setImageDrawable(null);

        // LEVEL_OVER has no case, so levels 41 through 1000 end with an empty background.
        switch (StreamerLevel.forLevel(level)) {
            case NEWBIE:
                break;
            case ROOKIE:
                levelBgImage.setBackgroundResource(R.drawable.bg_streamer_level_rookie);
                break;
            case STAR:
                levelBgImage.setBackgroundResource(R.drawable.bg_streamer_level_star);
                break;
            case SUPER_STAR:
                ApngHelper.launchFromUrl(scope, "level/bg_streamer_level_superstar.png",
                        levelBgImage.getContext(), "StreamerLevelManager", levelBgImage,
                        apngAnimationListener, true);
                break;
            case CELEB:
                ApngHelper.launchFromUrl(scope, "level/bg_streamer_level_celeb.png",
                        levelBgImage.getContext(), "StreamerLevelManager", levelBgImage,
                        apngAnimationListener, true);
                break;
        }
    }

    public static void showLiveModeBadge(ImageView badge, LiveMode liveMode, CoroutineScope scope, IApngPlayer.ApngAnimationListener apngAnimationListener) {
        String path;
        // A null mode falls through to the video badge.
        if (liveMode != null && (liveMode.equals(LiveMode.AUDIO) || liveMode.equals(LiveMode.MULTI_AUDIO))) {
            path = "audio_badge_new.png";
        } else {
            path = "video_badge_new.png";
        }

        ApngHelper.launchFromUrl(scope, path,
            badge.getContext(), "StreamerLevelManager", badge, apngAnimationListener, true);
    }

    /**
     * A null view is ignored. Celeb is forced to 9999 so the CELEB background is chosen.
     */
    public static void applyLiveLevelBackground(int level, View backgroundView, boolean isCeleb) {
        if (backgroundView == null) {
            return;
        }

        if (isCeleb) {
            level = StreamerLevel.CELEB.maxLevel;
        }

        // The view is made visible even when no case matches; for LEVEL_OVER it keeps whatever
        // background it had.
        backgroundView.setVisibility(View.VISIBLE);

        switch (StreamerLevel.forLevel(level)) {
            case NEWBIE:
                backgroundView.setBackgroundResource(R.drawable.img_player_bg_header);
                break;
            case ROOKIE:
                backgroundView.setBackgroundResource(R.drawable.bg_live_level_rookie);
                break;
            case STAR:
                backgroundView.setBackgroundResource(R.drawable.bg_live_level_star);
                break;
            case SUPER_STAR:
                backgroundView.setBackgroundResource(R.drawable.bg_live_level_superstar);
                break;
            case CELEB:
                backgroundView.setBackgroundResource(R.drawable.bg_live_level_celeb);
                break;
        }
    }
}
