/*
 * Shows a user's profile image inside an optional decorative frame, or a level number inside a
 * frame, with an optional top-three ranking icon. Styled attributes are read before the layout is
 * inflated and applied once the views are bound, because the text size, ranking guide and icon
 * offset all touch bound views. Every show method ends in showFrame or showLevel, and each of
 * those sets every child's visibility afresh, so a reused view keeps nothing from the previous
 * call. Animated extra-large frames are launched in a coroutine scope that is built at
 * construction, cancelled on detach and rebuilt on the next attach.
 */
package com.linecorp.linecast.ui.common.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.linecorp.linecast.ViewIds.StyleableAttrs;
import com.linecorp.linecast.apiclient.p7model.EquipItemView;
import com.linecorp.linecast.item.ItemManager;
import com.linecorp.linecast.item.model.FrameViewModel;
import com.linecorp.linecast.level.LevelDisplayHelper;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.util.ApngHelper;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

import java.io.File;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;

public class FrameThumbnail extends FrameLayout {
    /**
     * Log tag, also passed to ApngHelper when a frame animation is launched.
     */
    public static String TAG = "FrameThumbnail";

    /**
     * Read in showFrame; the styled attribute at index 4 defaults it to true, so the icon shows
     * for ranks 1 to 3 unless turned off.
     */
    public boolean showRankingIcon;
    /**
     * When set, showFrame loads the profile image through loadWithListener with this
     * transformation, but only for calls without a frame model.
     */
    public BitmapTransformation imageTarget;

    //region Life cycle
    public FrameThumbnail(@NonNull Context context) {
        super(context);
        initView(context, null, 0, 0);
    }

    public FrameThumbnail(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs, 0, 0);
    }

    public FrameThumbnail(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FrameThumbnail(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setShowRankingIcon(boolean showRankingIcon) {
        this.showRankingIcon = showRankingIcon;
    }

    //region Init View
    private void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // If the array is null these stay as written, and a guide percent of 0 still passes the >=
        // 0 check below, which moves the ranking guide onto the thumbnail's end guide.
        float rankingStartGuidePercent = 0;
        int rankingIconX = 0;
        int rankingIconY = 0;
        int levelTextSp = 0;

        {
            // The getters below take positions in the StyleableAttrs.FrameThumbnail array (0 to
            // 4), not resource ids.
            final TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.FrameThumbnail, defStyleAttr, defStyleRes);

            try {
                if (a != null) {
                    // is show ranking icon
                    setShowRankingIcon(a.getBoolean(4, true));

                    // [optional] level text size.
                    levelTextSp = a.getDimensionPixelSize(0, 0);

                    // [optional] ranking guide start position.
                    rankingStartGuidePercent = a.getFloat(1, -1f);

                    // [optional] ranking icon offset.
                    rankingIconX = a.getDimensionPixelSize(2, 0);
                    rankingIconY = a.getDimensionPixelSize(3, 0);
                }
            } catch (Exception e) {
                // ignore
            } finally {
                // recycle runs in finally, so the TypedArray is returned even when a getter
                // throws; values read before the throw are kept and the rest keep their fallbacks.
                if (a != null) {
                    a.recycle();
                }
            }
        }

        // Inflation and binding must come before the block below, which calls into levelText and
        // the guidelines; inflate attaches the layout to this view because this is passed as the
        // parent.
        ButterKnife.bind(this, inflate(context, R.layout.view_frame_thumbnail, this));

        {
            // The size came from getDimensionPixelSize, so it is applied in pixels here, unlike
            // setLevelTextSize, which takes sp.
            if (levelTextSp != 0) {
                levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, levelTextSp);
            }

            // A value of -1 from getFloat means the attribute was absent; 0 or more places the
            // ranking guide that far in from the thumbnail's end guide, e.g. end 0.9 and 0.25 give
            // 0.65.
            if (rankingStartGuidePercent >= 0) {
                setRankingGuidStartPositionPercentage(rankingStartGuidePercent);
            }

            // Skipped only when both offsets are zero; one non-zero axis still applies both
            // translations.
            if (!(0 == rankingIconX && 0 == rankingIconY)) {
                setRankingIconOffset(rankingIconX, rankingIconY);
            }
        }

        // Coroutines launched in this scope run on Dispatchers.Default, and the supervisor job
        // keeps one failing child from cancelling the others.
        job = SupervisorKt.SupervisorJob(null);
        scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault().plus(job));
    }
    //endregion

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The job is null only after onDetachedFromWindow, so the first attach keeps the job built
        // in initView and a re-attach builds a fresh one.
        if (job == null) {
            job = SupervisorKt.SupervisorJob(null);
            scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault().plus(job));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (job != null) {
            // Cancelling the job cancels every coroutine launched in scope; from here until the
            // next attach, scope is null and showFrame hands that null to ApngHelper.
            job.cancel((CancellationException) null);
        }
        job = null;
        scope = null;
    }

    public final void setImageTarget(BitmapTransformation imageTarget) {
        this.imageTarget = imageTarget;
    }
    //endregion

    //region Bindings
    @Bind(R.id.thumbnail)
    ImageView thumbnail;

    @Bind(R.id.frame)
    ImageView frame;

    @Bind(R.id.frameParticle)
    ImageView frameParticle;

    @Bind(R.id.levelText)
    AppCompatTextView levelText;

    @Bind(R.id.rankingIcon)
    ImageView rankingIcon;

    @Bind(R.id.thumbnail_start_guid)
    Guideline thumbnailStartGuid;

    @Bind(R.id.thumbnail_end_guid)
    Guideline thumbnailEndGuid;

    @Bind(R.id.ranking_start_guid)
    Guideline rankingStartGuid;
    //endregion

    private boolean useDefaultImage = true;
    /**
     * Created together with job in initView and onAttachedToWindow; null between a detach and the
     * next attach.
     */
    private CoroutineScope scope;
    private Job job;

    //region Show frame
    public void setLevelTextSize(int sizeSp) {
        // Takes sp, whereas the styled attribute path in initView applies pixels.
        levelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public final void showEquipItem(@FrameSize int size,
                                    ImageSize imageSize, String imageUrl,
                                    EquipItemView item) {
        // A null item skips the item lookup and shows the image with no frame; ranking 0 hides the
        // ranking icon.
        showFrameItemById(size, imageSize, imageUrl, null == item ? null : item.getFrameItemId(), 0);
    }

    public final void showFrameModel(@FrameSize int size,
                                     ImageSize imageSize, String imageUrl, FrameViewModel model) {
        showFrame(size, imageSize, imageUrl, model, 0);
    }

    public final void showEquipItemRanked(@FrameSize int size,
                                          ImageSize imageSize, String imageUrl,
                                          EquipItemView item,
                                          int ranking) {
        showFrameItemById(size, imageSize, imageUrl,
                null == item ? null : item.getFrameItemId(), ranking);
    }

    public final void showFrameItemById(@FrameSize int size,
                                        ImageSize imageSize, String imageUrl,
                                        Long frameItemId,
                                        int ranking) {
        // Frame data comes from ItemManager by id; a null id gives no model, which showFrame
        // treats as no frame.
        FrameViewModel frameModel = null == frameItemId ? null
                : ItemManager.getInstance().getFrameViewModel(frameItemId);
        showFrame(size, imageSize, imageUrl, frameModel, ranking);
    }

    public final void showFrame(@FrameSize int size,
                                ImageSize imageSize, String imageUrl,
                                FrameViewModel frameModel,
                                int ranking) {
        // Visibility is reset because the same view may last have been used by showLevel, which
        // hides the thumbnail and shows the level text.
        thumbnail.setVisibility(View.VISIBLE);
        levelText.setVisibility(View.GONE);

        // set image
        if (null != imageTarget && null == frameModel) {
            // The transformation path is taken only without a frame model; with a frame, or with
            // no imageTarget, load gets useDefaultImage, which this class never changes from true.
            imageSize.loadWithListener(thumbnail, imageUrl, imageTarget);
        } else {
            imageSize.load(thumbnail, imageUrl, useDefaultImage);
        }

        // set frame
        if (null != frameModel) {
            // EXTRA_LARGE plays animation files on both layers; every other size shows a static
            // drawable and hides the particle layer.
            if (FrameSize.EXTRA_LARGE == size) {
                File anime = frameModel.getAnimationFile();
                File particle = frameModel.getParticleFile();

                if (null != anime) {
                    frame.setVisibility(View.VISIBLE);
                    // Each layer is launched separately in the shared scope, and a missing file
                    // hides only its own layer, so a frame can animate without particles or the
                    // reverse.
                    ApngHelper.launchFromFile(scope, TAG, anime, frame, null);
                } else {
                    frame.setVisibility(View.INVISIBLE);
                }

                if (null != particle) {
                    frameParticle.setVisibility(View.VISIBLE);
                    ApngHelper.launchFromFile(scope, TAG, particle, frameParticle, null);
                } else {
                    frameParticle.setVisibility(View.INVISIBLE);
                }
            } else {
                Drawable drawable = null;
                // A size other than LARGE, MEDIUM or SMALL leaves drawable null, so the frame is
                // hidden.
                switch (size) {
                    case FrameSize.LARGE:
                        drawable = frameModel.getLargeImage();
                        break;
                    case FrameSize.MEDIUM:
                        drawable = frameModel.getMediumImage();
                        break;
                    case FrameSize.SMALL:
                        // SMALL still draws the small image here; the warning only points chat
                        // callers to another path.
                        Logger.warn(TAG, "Use \"updateChatUi\" for FrameThumbnail for chat.");

                        drawable = frameModel.getSmallImage();
                        break;
                }

                if (null != drawable) {
                    frame.setVisibility(View.VISIBLE);
                    frame.setImageDrawable(drawable);
                } else {
                    frame.setVisibility(View.INVISIBLE);
                }
                frameParticle.setVisibility(View.INVISIBLE);
            }
        } else {
            // Without a frame model both overlay layers are hidden and only the image shows.
            frame.setVisibility(View.INVISIBLE);
            frameParticle.setVisibility(View.INVISIBLE);
        }

        if (this.showRankingIcon) {
            rankingIcon.setVisibility(View.VISIBLE);
            // Ranks 1 to 3 each get their own badge; 0 and any other value hide the icon even when
            // showRankingIcon is true.
            switch (ranking) {
                case 1:
                    rankingIcon.setImageResource(R.drawable.img_player_chat_profile_top1);
                    break;
                case 2:
                    rankingIcon.setImageResource(R.drawable.img_player_chat_profile_top2);
                    break;
                case 3:
                    rankingIcon.setImageResource(R.drawable.img_player_chat_profile_top3);
                    break;
                default:
                    rankingIcon.setVisibility(View.GONE);
                    break;
            }
        } else {
            rankingIcon.setVisibility(View.GONE);
        }
    }

    public final void showLevelById(int level, Long frameItemId) {
        final FrameViewModel frameModel = null == frameItemId ? null : ItemManager.getInstance().getFrameViewModel(frameItemId);
        showLevel(level, frameModel);
    }

    public final void showLevel(int level, FrameViewModel frameModel) {
        // The reverse of showFrame's reset: the image, particle layer and ranking icon are hidden,
        // and the level text takes the thumbnail's place.
        thumbnail.setVisibility(View.GONE);
        frameParticle.setVisibility(View.INVISIBLE);
        levelText.setVisibility(View.VISIBLE);
        rankingIcon.setVisibility(View.GONE);

        Drawable drawable = null;
        if (null != frameModel) {
            // Level mode uses the frame's small image for any caller.
            drawable = frameModel.getSmallImage();
        }

        if (null != drawable) {
            frame.setVisibility(View.VISIBLE);
            frame.setImageDrawable(drawable);

            // With a frame drawn behind it, the text loses its own background and shows only the
            // number; without one, LevelDisplayHelper styles the text as a badge instead.
            levelText.setBackground(null);
            levelText.setText(String.valueOf(level));
        } else {
            frame.setVisibility(View.INVISIBLE);
            LevelDisplayHelper.applyUserLevelBadge(levelText, level);
        }
    }

    public void setThumbnailPercentage(float percentage) {
        ConstraintLayout.LayoutParams tp = (ConstraintLayout.LayoutParams) thumbnailEndGuid.getLayoutParams();
        ConstraintLayout.LayoutParams rp = (ConstraintLayout.LayoutParams) rankingStartGuid.getLayoutParams();

        // Measured before the guides move, so the ranking guide keeps its distance from the end
        // guide: end 0.9 and ranking 0.7 give 0.2; percentage 0.6 moves the guides to 0.2 and 0.8,
        // and the ranking guide lands at 0.8 - 0.2 = 0.6.
        float rangeBetweenThumbnailAndRankingStartGuild = tp.guidePercent - rp.guidePercent;

        // The thumbnail is centred: percentage is its width fraction, split evenly around 0.5.
        thumbnailStartGuid.setGuidelinePercent(0.5f - (percentage / 2f));
        thumbnailEndGuid.setGuidelinePercent(0.5f + (percentage / 2f));

        // set ranking icon start position
        setRankingGuidStartPositionPercentage(rangeBetweenThumbnailAndRankingStartGuild);
    }

    public void setRankingGuidStartPositionPercentage(float percentageOfThumbnailPercentage) {
        ConstraintLayout.LayoutParams rankingGuideEndParam = (ConstraintLayout.LayoutParams) thumbnailEndGuid.getLayoutParams();
        // Reads the end guide's current percent, which setGuidelinePercent has just updated when
        // called from setThumbnailPercentage, so the thumbnail guides must be set first.
        rankingStartGuid.setGuidelinePercent(rankingGuideEndParam.guidePercent - percentageOfThumbnailPercentage);
    }

    private void setRankingIconOffset(float x, float y) {
        // x is negated in right-to-left layouts so the offset follows the layout direction; y
        // applies unchanged.
        if (ViewLayoutUtils.isViewRtl(this)) {
            rankingIcon.setTranslationX(-x);
        } else {
            rankingIcon.setTranslationX(x);
        }

        rankingIcon.setTranslationY(y);
    }
    //endregion

    //region Android Constants
    @IntDef(value = {FrameSize.SMALL, FrameSize.MEDIUM, FrameSize.LARGE, FrameSize.EXTRA_LARGE},
            flag = false)
    public @interface FrameSize {
        // The values showFrame switches on; the IntDef lets lint flag other ints passed to
        // @FrameSize parameters.
        int SMALL = 1; // frame small
        int MEDIUM = 2; // frame medium
        int LARGE = 3; // frame large
        int EXTRA_LARGE = 4; // animation frame
    }
    //endregion
}
