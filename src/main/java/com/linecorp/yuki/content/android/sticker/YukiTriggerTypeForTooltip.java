/*
 * Maps touch-trigger bit flags for tooltips to enum constants and their upper-case string names,
 * with the same matching rules as the face trigger type. parseTrigger expands an int mask into
 * every constant whose bits are all present. fromString looks a constant up by its string.
 */
package com.linecorp.yuki.content.android.sticker;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Collection;

@Keep
public enum YukiTriggerTypeForTooltip {
    Unknown(TriggerForTooltipConstants.kUnknown, "UNKNOWN"),

    TouchTap(TriggerForTooltipConstants.kTouchTap, "TOUCH_TAP"),
    TouchDrag(TriggerForTooltipConstants.kTouchDrag, "TOUCH_DRAG"),
    TouchDraw(TriggerForTooltipConstants.kTouchDraw, "TOUCH_DRAW"),
    ;

    /**
     * 3 yields TouchTap and TouchDrag, 16 yields only TouchDraw, and exactly kUnknown or 0 yields
     * an empty list.
     */
    public static Collection<YukiTriggerTypeForTooltip> parseTrigger(int triggerType) {
        Collection<YukiTriggerTypeForTooltip> result = new ArrayList<>();

        YukiTriggerTypeForTooltip[] triggerTypeArray = YukiTriggerTypeForTooltip.values();

        for (YukiTriggerTypeForTooltip trigger : triggerTypeArray) {
            if (trigger.isMatch(triggerType)) {
                result.add(trigger);
            }
        }

        return result;
    }

    @Keep
    public static class TriggerForTooltipConstants {
        /**
         * Unknown's bit lies outside all touch bits, so Unknown matches only masks that hold bit
         * 18 plus something else.
         */
        public static final int kUnknown = 1 << 18;

        public static final int kTouchTap = 1 << 0;
        public static final int kTouchDrag = 1 << 1;
        public static final int kTouchDraw = 1 << 4;
    }

    private YukiTriggerTypeForTooltip(int type, String str) {
        mTriggerType = type;
        mTriggerTypeString = str;
    }

    private int mTriggerType;
    private String mTriggerTypeString;

    public final boolean isMatch(YukiTriggerTypeForTooltip type) {
        return isMatch(type.asInt());
    }

    /**
     * True when all bits of this constant are in type; extra bits in type are allowed.
     */
    public final boolean isMatch(int type) {
        if (TriggerForTooltipConstants.kUnknown == type) {
            return false;
        }
        return (this.asInt() & type) == this.asInt();
    }

    public final int asInt() {
        return mTriggerType;
    }

    public final String asString() {
        return mTriggerTypeString;
    }

    /**
     * Case-sensitive; null or unmatched strings give Unknown.
     */
    public static YukiTriggerTypeForTooltip fromString(String triggerTypeString) {
        YukiTriggerTypeForTooltip[] values = YukiTriggerTypeForTooltip.values();
        for (YukiTriggerTypeForTooltip value : values) {
            if (TextUtils.equals(triggerTypeString, value.asString())) {
                return value;
            }
        }
        return Unknown;
    }

}
