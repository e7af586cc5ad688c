package com.linecorp.yuki.sensetime;

public class SFProperty {

    // Scale factor applied to SenseTime face scores.
    public static final float SENSETIME_SCORE_FACTOR = 9.0F;
}
