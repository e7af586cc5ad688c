/*
 * Names four frame-skip levels, each with an integer from asInt (0, 2, 3 or 4) and a label from
 * asString; NONE maps to 0, not 1.
 */
package com.linecorp.yuki.sensetime;

public enum SkipFramePolicy {
    NONE(0, "None"),
    ONE_HALF(2, "OneHalf"),
    ONE_THIRD(3, "OneThird"),
    ONE_QUARTERS(4, "OneQuarters");

    private final int mSkipFramePolicy;
    private final String mSkipFramePolicyString;

    SkipFramePolicy(int skipFramePolicy, String skipFramePolicyString) {
        mSkipFramePolicy = skipFramePolicy;
        mSkipFramePolicyString = skipFramePolicyString;
    }

    public final int asInt() {
        return mSkipFramePolicy;
    }
    public final String asString() {
        return mSkipFramePolicyString;
    }
}
