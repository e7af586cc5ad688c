package com.linecorp.yuki.sensetime.model;

/**
 * Frame skip rates; asInt is the divisor, with 0 meaning every frame is processed.
 */
public enum SkipFramePolicy {
    /**
     * Do not skip any frame
     */
    NONE(0, "None"),

    /**
     * Process every second frame
     */
    ONE_HALF(2, "OneHalf"),

    /**
     * Process every third frame
     */
    ONE_THIRD(3, "OneThird"),

    /**
     * Process every fourth frame
     */
    ONE_QUARTERS(4, "OneQuarters"),
    ;

    private final int mSkipFramePolicy;
    private final String mSkipFramePolicyString;

    SkipFramePolicy(int mode, String str) {
        mSkipFramePolicy = mode;
        mSkipFramePolicyString = str;
    }

    public final int asInt() { return mSkipFramePolicy; }

    public final String asString() { return mSkipFramePolicyString; }
}
