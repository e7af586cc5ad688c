/*
 * Maps tooltip trigger kinds (tap, drag, draw) to bit masks and names, and back again. isMatch
 * checks that all of a constant's bits are in a mask, parseTrigger lists every constant a mask
 * contains, and fromString resolves a name, falling back to Unknown.
 */
package com.linecorp.yuki.effect.android.sticker;

import androidx.annotation.Keep;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * @hide
 */
@Keep
public enum YukiTriggerTypeForTooltip {
    Unknown(           TriggerForTooltipConstants.kUnknown,           "UNKNOWN"),

    TouchTap(TriggerForTooltipConstants.kTouchTap, "TOUCH_TAP"),
    TouchDrag(TriggerForTooltipConstants.kTouchDrag, "TOUCH_DRAG"),
    TouchDraw(TriggerForTooltipConstants.kTouchDraw, "TOUCH_DRAW");

    YukiTriggerTypeForTooltip(int triggerType, String triggerTypeString) {
        mTriggerType = triggerType;
        mTriggerTypeString = triggerTypeString;
    }

    public final boolean isMatch(YukiTriggerTypeForTooltip trigger) {
        return isMatch(trigger.asInt());
    }

    /**
     * Example: for mask 0x11, TouchTap (1) and TouchDraw (0x10) match but TouchDrag (2) does not;
     * passing exactly kUnknown always gives false.
     */
    public final boolean isMatch(int triggerType) {
        if (TriggerForTooltipConstants.kUnknown == triggerType) {
            return false;
        }

        return (mTriggerType & triggerType) == mTriggerType;
    }

    public final int asInt() {
        return mTriggerType;
    }

    public final String asString() {
        return mTriggerTypeString;
    }

    public static YukiTriggerTypeForTooltip fromString(String triggerTypeString) {
        for (YukiTriggerTypeForTooltip trigger : YukiTriggerTypeForTooltip.values()) {
            if (TextUtils.equals(triggerTypeString, trigger.mTriggerTypeString)) {
                return trigger;
            }
        }

        return YukiTriggerTypeForTooltip.Unknown;
    }

    /**
     * Results keep declaration order: 0x13 gives TouchTap, TouchDrag and TouchDraw, and 0x40001
     * gives Unknown and TouchTap, since the early kUnknown check catches only the exact value.
     */
    public static Collection<YukiTriggerTypeForTooltip> parseTrigger(int triggerType) {
        Collection<YukiTriggerTypeForTooltip> triggers = new ArrayList<>();
        for (YukiTriggerTypeForTooltip triggerTypeForTooltip : YukiTriggerTypeForTooltip.values()) {
            if (triggerTypeForTooltip.isMatch(triggerType)) {
                triggers.add(triggerTypeForTooltip);
            }
        }

        return triggers;
    }

    private int mTriggerType;
    private String mTriggerTypeString;

    /**
     * @hide
     */
    @Keep
    public static class TriggerForTooltipConstants {

        /**
         * Bit 18, outside every touch bit, so it never overlaps a real trigger.
         */
        public static final int kUnknown =        0x40000;

        public static final int kTouchTap  =        1 << 0;
        public static final int kTouchDrag =        1 << 1;
        public static final int kTouchDraw =        1 << 4;

    }
}
