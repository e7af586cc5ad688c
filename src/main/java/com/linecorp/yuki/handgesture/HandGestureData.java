/*
 * Holds one gesture detection: a slot id, a gesture type code, a confidence and a bounding
 * rectangle, with the type codes 0 through 10 defined as constants. The tracker builds instances
 * from model output, then maps each rectangle into frame coordinates and stores it back through
 * setLocation.
 */
package com.linecorp.yuki.handgesture;

import android.graphics.RectF;

import androidx.annotation.Keep;

@Keep
public class HandGestureData {
    public static final int ID_Congratulation = 0;
    public static final int ID_FingerIndex = 1;
    public static final int ID_FingerHeart = 2;
    public static final int ID_Fist = 3;
    public static final int ID_Good = 4;
    public static final int ID_HoldUp = 5;
    public static final int ID_Line = 6;
    public static final int ID_Love = 7;
    public static final int ID_OK = 8;
    public static final int ID_Palm = 9;
    public static final int ID_Scissor = 10;

    /**
     * Lists every type code in ascending order; isValidGesture relies on these codes forming the
     * contiguous range 0 to 10.
     */
    public static final int[] IDs = {ID_Congratulation, ID_FingerIndex, ID_FingerHeart, ID_Fist, ID_Good, ID_HoldUp,
            ID_Line, ID_Love, ID_OK, ID_Palm, ID_Scissor,};

    @Keep
    private final int id;
    @Keep
    private final int type;
    @Keep
    private final float confidence;
    @Keep
    private RectF location;

    public HandGestureData(int id, int type, float confidence, RectF location) {
        this.id = id;
        this.type = type;
        this.confidence = confidence;
        this.location = location;
    }

    public int getId() {
        return id;
    }

    public float getConfidence() {
        return confidence;
    }

    /**
     * Returns a copy, so a caller can transform the rectangle without changing the stored one
     * until it calls setLocation.
     */
    public RectF getLocation() {
        return new RectF(location);
    }

    /**
     * Stores the given rectangle itself, not a copy.
     */
    public void setLocation(RectF location) {
        this.location = location;
    }

    public int getType() {
        return type;
    }

    /**
     * Maps each known code to its name; any other value, such as 11 or -1, yields Other.
     */
    public String getTypeString() {
        switch (type) {
            case ID_Congratulation:
                return "Congratulation";
            case ID_FingerHeart:
                return "FingerHeart";
            case ID_FingerIndex:
                return "FingerIndex";
            case ID_Fist:
                return "Fist";
            case ID_Good:
                return "Good";
            case ID_HoldUp:
                return "HoldUp";
            case ID_Line:
                return "Line";
            case ID_Love:
                return "Love";
            case ID_OK:
                return "OK";
            case ID_Palm:
                return "Palm";
            case ID_Scissor:
                return "Scissor";
            default:
                return "Other";
        }
    }

    /**
     * A range check, so it stays correct only while the codes remain contiguous from
     * ID_Congratulation to ID_Scissor.
     */
    public static boolean isValidGesture(int type) {
        return type >= ID_Congratulation && type <= ID_Scissor;
    }
}
