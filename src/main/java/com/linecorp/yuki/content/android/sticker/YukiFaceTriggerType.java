/*
 * Maps face-trigger bit flags to enum constants and to their upper-case string names. Each
 * constant holds a mask built from FaceTriggerConstants, some combining several single bits.
 * parseTrigger expands an int mask into every constant whose bits are all present. fromString
 * looks a constant up by its string, which is how StickerMetadata turns the JSON triggerType into
 * a constant.
 */
package com.linecorp.yuki.content.android.sticker;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Collection;

@Keep
public enum YukiFaceTriggerType {
    Unknown(FaceTriggerConstants.kUnknown, "UNKNOWN"),

    Always(FaceTriggerConstants.kAlways, "ALWAYS"),

    MouthOpen(FaceTriggerConstants.kMouthOpen, "MOUTH_OPEN"),
    MouthClose(FaceTriggerConstants.kMouthClose, "MOUTH_CLOSE"),
    MouthOpenBegin(FaceTriggerConstants.kMouthOpenBegin, "MOUTH_OPEN_BEGIN"),
    MouthOpenAndClose((FaceTriggerConstants.kMouthOpen | FaceTriggerConstants.kMouthClose), "MOUTH_OPEN_AND_CLOSE"),
    MouthAll(FaceTriggerConstants.kMouthOpen | FaceTriggerConstants.kMouthClose | FaceTriggerConstants.kMouthOpenBegin, "MOUTH_ALL"),

    EyeBlink(FaceTriggerConstants.kEyeBlink, "EYE_BLINK"),

    ExclusiveMouthOpenBegin(FaceTriggerConstants.kExclusiveMouthOpenBegin, "EXCLUSIVE_MOUTH_OPEN_BEGIN"),
    ExclusiveEyeBlink(FaceTriggerConstants.kExclusiveEyeBlink, "EXCLUSIVE_EYE_BLINK"),

    FaceDetect(FaceTriggerConstants.kFaceDetect, "FACE_DETECT"),
    TwoMoreFaceDetect(FaceTriggerConstants.kTwoMoreFaceDetect, "TWO_MORE_FACE_DETECT"),
    ExclusiveFaceDetect(FaceTriggerConstants.kExclusiveFaceDetect, "EXCLUSIVE_FACE_DETECT"),
    Ar3dStart(FaceTriggerConstants.kAr3dStart, "AR_3D_START"),
    ;

    /**
     * Returns matches in declaration order. 3 yields MouthOpen, MouthClose and MouthOpenAndClose
     * but not MouthAll, which also needs bit 4; 0 yields an empty list, since every mask is
     * nonzero.
     */
    public static Collection<YukiFaceTriggerType> parseTrigger(int triggerType) {
        Collection<YukiFaceTriggerType> result = new ArrayList<>();

        YukiFaceTriggerType[] triggerTypeArray = YukiFaceTriggerType.values();

        for (YukiFaceTriggerType trigger : triggerTypeArray) {
            if (trigger.isMatch(triggerType)) {
                result.add(trigger);
            }
        }

        return result;
    }

    @Keep
    public static class FaceTriggerConstants {
        /**
         * Each flag is a distinct single bit so flags can be ORed; Unknown's bit 18 is used by no
         * other flag.
         */
        public static final int kUnknown = 1 << 18;

        public static final int kAlways = 1 << 16;

        public static final int kMouthOpen = 1 << 0;
        public static final int kMouthClose = 1 << 1;
        public static final int kMouthOpenBegin = 1 << 4;

        public static final int kEyeBlink = 1 << 8;

        public static final int kExclusiveMouthOpenBegin = 1 << 12;
        public static final int kExclusiveEyeBlink = 1 << 13;

        public static final int kFaceDetect = 1 << 14;
        public static final int kTwoMoreFaceDetect = 1 << 15;
        public static final int kExclusiveFaceDetect = 1 << 17;

        public static final int kAr3dStart = 1 << 19;
    }

    private YukiFaceTriggerType(int type, String str) {
        mTriggerType = type;
        mTriggerTypeString = str;
    }

    private int mTriggerType;
    private String mTriggerTypeString;

    public final boolean isMatch(YukiFaceTriggerType type) {
        return isMatch(type.asInt());
    }

    /**
     * True when every bit of this constant's mask is set in type, with extra bits allowed. Exactly
     * kUnknown matches nothing, but a mask with bit 18 plus other bits does match Unknown.
     */
    public final boolean isMatch(int type) {
        if (FaceTriggerConstants.kUnknown == type) {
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
     * Exact, case-sensitive match against asString; null or unmatched input returns Unknown.
     */
    public static YukiFaceTriggerType fromString(String triggerTypeString) {
        YukiFaceTriggerType[] values = YukiFaceTriggerType.values();
        for (YukiFaceTriggerType value : values) {
            if (TextUtils.equals(triggerTypeString, value.asString())) {
                return value;
            }
        }
        return Unknown;
    }

}
