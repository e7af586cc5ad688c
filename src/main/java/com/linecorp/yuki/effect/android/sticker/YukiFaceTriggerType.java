/*
 * Maps face trigger kinds to bit masks and names, and back again: each constant pairs an int mask
 * from the nested constant table with a string. isMatch tests whether all of a constant's bits are
 * present in a given mask. parseTrigger uses isMatch to list every constant a mask contains, and
 * fromString resolves a name to its constant. Some constants combine several bits, so one mask can
 * match more than one of them.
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
public enum YukiFaceTriggerType {
    Unknown(           FaceTriggerConstants.kUnknown,           "UNKNOWN"),
    Always(            FaceTriggerConstants.kAlways,            "ALWAYS"),

    // mouth
    MouthOpen(        FaceTriggerConstants.kMouthOpen,        "MOUTH_OPEN"),
    MouthClose(        FaceTriggerConstants.kMouthClose,       "MOUTH_CLOSE"),
    MouthOpenBegin(    FaceTriggerConstants.kMouthOpenBegin,      "MOUTH_OPEN_BEGIN"),
    /**
     * Combined mask 1|2 = 3, so it matches only masks that hold both bits.
     */
    MouthOpenAndClose(FaceTriggerConstants.kMouthOpen | FaceTriggerConstants.kMouthClose, "MOUTH_OPEN_AND_CLOSE"),
    MouthAll(           FaceTriggerConstants.kMouthOpen | FaceTriggerConstants.kMouthClose | FaceTriggerConstants.kMouthOpenBegin,  "MOUTH_ALL"),

    // eye
    EyeBlink(FaceTriggerConstants.kEyeBlink, "EYE_BLINK"),

    ExclusiveMouthOpenBegin(FaceTriggerConstants.kExclusiveMouthOpenBegin,      "EXCLUSIVE_MOUTH_OPEN_BEGIN"),
    ExclusiveEyeBlink      (FaceTriggerConstants.kExclusiveEyeBlink,            "EXCLUSIVE_EYE_BLINK"),

    FaceDetect(FaceTriggerConstants.kFaceDetect, "FACE_DETECT"),
    TwoMoreFaceDetect(FaceTriggerConstants.kTwoMoreFaceDetect, "TWO_MORE_FACE_DETECT"),

    ExclusiveFaceDetect(FaceTriggerConstants.kExclusiveFaceDetect, "EXCLUSIVE_FACE_DETECT"),
    Ar3dStart(FaceTriggerConstants.kAr3dStart, "AR_3D_START");

    YukiFaceTriggerType(int triggerType, String triggerTypeString) {
        mTriggerType = triggerType;
        mTriggerTypeString = triggerTypeString;
    }

    /**
     * Asymmetric: MouthOpen.isMatch(MouthAll) is true because bit 1 lies inside 0x13, but
     * MouthAll.isMatch(MouthOpen) is false.
     */
    public final boolean isMatch(YukiFaceTriggerType trigger) {
        return isMatch(trigger.asInt());
    }

    /**
     * True when every bit of this constant is set in triggerType; an argument exactly equal to
     * kUnknown always gives false, even for Unknown itself.
     */
    public final boolean isMatch(int triggerType) {
        if (FaceTriggerConstants.kUnknown == triggerType) {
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

    /**
     * Exact, case-sensitive match on the string; a null or unmatched name returns Unknown.
     */
    public static YukiFaceTriggerType fromString(String triggerTypeString) {
        for (YukiFaceTriggerType trigger : YukiFaceTriggerType.values()) {
            if (TextUtils.equals(triggerTypeString, trigger.mTriggerTypeString)) {
                return trigger;
            }
        }

        return YukiFaceTriggerType.Unknown;
    }

    /**
     * Matches come back in declaration order: 0x13 gives MouthOpen, MouthClose, MouthOpenBegin,
     * MouthOpenAndClose and MouthAll, while 0 gives an empty list because no constant is 0.
     */
    public static Collection<YukiFaceTriggerType> parseTrigger(int triggerType) {
        Collection<YukiFaceTriggerType> triggers = new ArrayList<>();
        for (YukiFaceTriggerType trigger : YukiFaceTriggerType.values()) {
            if (trigger.isMatch(triggerType)) {
                triggers.add(trigger);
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
    public static class FaceTriggerConstants {

        /**
         * Bit 18, which none of the other constants use, so it overlaps no real trigger bit.
         */
        public static final int kUnknown =        0x40000;

        public static final int kAlways  =        0x10000;

        public static final int kMouthOpen =      1 << 0;
        public static final int kMouthClose =     1 << 1;
        public static final int kMouthOpenBegin = 1 << 4;

        public static final int kEyeBlink = 1 << 8;

        public static final int kExclusiveMouthOpenBegin = 1 << 12;
        public static final int kExclusiveEyeBlink     = 1 << 13;

        public static final int kFaceDetect = 1 << 14;
        public static final int kTwoMoreFaceDetect = 1 << 15;

        public static final int kExclusiveFaceDetect = 1 << 17;

        public static final int kAr3dStart = 1 << 19;
    }
}
