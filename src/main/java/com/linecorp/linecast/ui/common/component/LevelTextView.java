/*
 * Shows a level as a text view with a badge icon beside colored text. The setLevel overloads store
 * the type, value, style mode and the showText and forceTint flags, then updateView asks
 * LevelDisplayHelper for the icon resource, text and color that suit the type. The icon goes on
 * the start side of the text, which is the right side in RTL. The flags are fields, so they stay
 * in force until the four-argument setLevel changes them again.
 */
package com.linecorp.linecast.ui.common.component;

import android.content.Context;
import android.util.AttributeSet;

import com.linecorp.linecast.level.LevelDisplayHelper;
import com.linecorp.linecast.level.StreamerLevel;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.widget.TextViewCompat;

public class LevelTextView extends TextViewCompat {
    LevelType levelType;
    int levelValue;
    /**
     * Holds a LevelStyle constant; COMPACT changes the streamer and celeb icon lookup and forces
     * the color flag on.
     */
    int mode;
    boolean showText = true;
    boolean forceTint = false;

    public LevelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LevelTextView(Context context) {
        this(context, null);
    }

    public LevelTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * The flags are set before the update so that updateView reads the new values.
     */
    public final void setLevel(LevelType type, int levelValue, boolean showText, boolean forceTint) {
        this.showText = showText;
        this.forceTint = forceTint;

        setLevel(type, levelValue);
    }

    /**
     * Always passes LevelStyle.DEFAULT, so this replaces a COMPACT mode set by an earlier call.
     */
    public final void setLevel(LevelType type, int levelValue) {
        setLevel(type, LevelStyle.DEFAULT, levelValue);
    }

    /**
     * type must be non-null, because switching on a null enum throws NullPointerException in
     * updateView.
     */
    public final void setLevel(LevelType type, int mode, int levelValue) {
        levelType = type;
        this.levelValue = levelValue;
        this.mode = mode;

        updateView();
    }

    private void updateView() {
        String styleText;
        int styleIconRes;
        int styleIconColor;
        switch (levelType) {
            case STREAMER_LARGE: {
                // The large streamer icon passes false as its third argument whatever the mode,
                // but its color lookup still follows the mode.
                styleIconRes = LevelDisplayHelper.getListIconRes(levelValue, true, false);
                styleText = LevelDisplayHelper.getLevelTitle(levelValue, showText);
                // The flag is true when forceTint is set or the mode is COMPACT; forceTint false
                // with DEFAULT passes false.
                styleIconColor = LevelDisplayHelper.getColorValue(levelValue,
                    forceTint || mode == LevelStyle.COMPACT);
                break;
            }
            case STREAMER: {
                styleIconRes = LevelDisplayHelper.getListIconRes(levelValue, false,
                    mode == LevelStyle.COMPACT);
                styleText = LevelDisplayHelper.getLevelTitle(levelValue, showText);
                styleIconColor = LevelDisplayHelper.getColorValue(levelValue,
                    forceTint || mode == LevelStyle.COMPACT);
                break;
            }
            // Viewer types ignore mode, showText and forceTint.
            case VIEWER_LARGE: {
                styleIconRes = LevelDisplayHelper.getUserLevelBadgeRes(levelValue, true);
                styleText = LevelDisplayHelper.getUserLevelText(levelValue);
                styleIconColor = LevelDisplayHelper.getUserLevelColor(levelValue);
                break;
            }
            case VIEWER: {
                styleIconRes = LevelDisplayHelper.getUserLevelBadgeRes(levelValue, false);
                styleText = LevelDisplayHelper.getUserLevelText(levelValue);
                styleIconColor = LevelDisplayHelper.getUserLevelColor(levelValue);
                break;
            }
            case CELEB: {
                // Overwrites the stored value with the celeb maximum, so the caller's levelValue
                // is discarded and later reads see that maximum.
                this.levelValue = StreamerLevel.CELEB.maxLevel;
                styleIconRes = LevelDisplayHelper.getListIconRes(this.levelValue, false,
                    mode == LevelStyle.COMPACT);
                styleText = LevelDisplayHelper.getCelebTitle();
                styleIconColor = LevelDisplayHelper.getColorValue(this.levelValue,
                    forceTint || mode == LevelStyle.COMPACT);
                break;
            }
            default: {
                // Reached only by a LevelType that has no case here; the view keeps its previous
                // icon, text and color.
                Logger.d("unknown level type. " + levelType);
                return;
            }
        }

        if (ViewLayoutUtils.isViewRtl(this)) {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, styleIconRes, 0);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(styleIconRes, 0, 0, 0);
        }
        setTextColor(styleIconColor);
        setText(styleText);
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static final class LevelStyle {
        public static final int DEFAULT = 1;
        public static final int COMPACT = 2;

        private static final int[] VALUES = {
            DEFAULT, COMPACT
        };

        protected LevelStyle() {
        }
    }

    /**
     * Picks which LevelDisplayHelper family updateView uses; each LARGE variant passes true to its
     * icon lookup.
     */
    public enum LevelType {
        STREAMER_LARGE, STREAMER, VIEWER_LARGE, VIEWER, CELEB
    }
}
