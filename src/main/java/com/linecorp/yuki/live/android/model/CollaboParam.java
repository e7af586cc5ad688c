/*
 * Holds plain settings: the receiving channel count, the per-channel output size, a bitmap for the
 * connecting state, try counts, a default timeout and a connection-warmer flag. Callers fill it
 * through setters and readers use the getters. No value is validated, so zero or negative sizes
 * and counts are stored as given. @Keep keeps the class and its members from being removed or
 * renamed by code shrinking.
 */
package com.linecorp.yuki.live.android.model;

import android.graphics.Bitmap;
import androidx.annotation.Keep;

@Keep
public class CollaboParam {
    /**
     * These defaults hold until setReceivingChannelMax or setChannelOutputSize is called: 3
     * channels at 240 x 416.
     */
    private static final int DEFAULT_RECEIVING_CHANNEL_MAX = 3;
    private static final int DEFAULT_OUTPUT_WIDTH = 240;
    private static final int DEFAULT_OUTPUT_HEIGHT = 416;


    private int mReceivingChannelMax = DEFAULT_RECEIVING_CHANNEL_MAX;
    private int mChannelOutputWidth = DEFAULT_OUTPUT_WIDTH;
    private int mChannelOutputHeight = DEFAULT_OUTPUT_HEIGHT;
    private Bitmap mConnectingBitmap;
    /**
     * The try counts and the timeout start at -1 and are returned as is until their setters run.
     */
    private int mRecoveryTryCnt = -1;
    private int mConnectTryCnt = -1;
    private int mDefaultTimeoutSec = -1;
    private boolean mUseConnectionWarmer = false;

    @Keep
    public CollaboParam() {
    }

    @Keep
    public int getChannelOutputHeight() {
        return mChannelOutputHeight;
    }

    @Keep
    public int getChannelOutputWidth() {
        return mChannelOutputWidth;
    }

    @Keep
    public int getConnectTryCnt() {
        return mConnectTryCnt;
    }

    @Keep
    public Bitmap getConnectingBitmap() {
        return mConnectingBitmap;
    }

    @Keep
    public int getDefaultTimeoutSec() {
        return mDefaultTimeoutSec;
    }

    @Keep
    public int getReceivingChannelMax() {
        return mReceivingChannelMax;
    }

    @Keep
    public int getRecoveryTryCnt() {
        return mRecoveryTryCnt;
    }

    @Keep
    public boolean isConnectionWarmerUsed() {
        return mUseConnectionWarmer;
    }

    @Keep
    public void setChannelOutputSize(int width, int height) {
        mChannelOutputWidth = width;
        mChannelOutputHeight = height;
    }

    @Keep
    public void setConnectTryCnt(int connectTryCnt) {
        mConnectTryCnt = connectTryCnt;
    }

    @Keep
    public void setConnectingImage(Bitmap bitmap) {
        // Keeps the caller's Bitmap reference, and getConnectingBitmap returns that same object,
        // so recycling it elsewhere affects this setting.
        mConnectingBitmap = bitmap;
    }

    @Keep
    public void setDefaultTimeoutSec(int defaultTimeoutSec) {
        mDefaultTimeoutSec = defaultTimeoutSec;
    }

    @Keep
    public void setReceivingChannelMax(int maxReceivingChannelCount) {
        mReceivingChannelMax = maxReceivingChannelCount;
    }

    @Keep
    public void setRecoveryTryCnt(int recoveryTryCnt) {
        mRecoveryTryCnt = recoveryTryCnt;
    }

    @Keep
    public void setUseConnectionWarmer(boolean useConnectionWarmer) {
        mUseConnectionWarmer = useConnectionWarmer;
    }

    @Override
    public String toString() {
        // Reports only the channel count and the output size; with the defaults it gives
        // "receiving channels: [3], channel output size (w, h): (240, 416)". String.format uses
        // the default locale.
        return String.format("receiving channels: [%d], channel output size (w, h): (%d, %d)",
                this.getReceivingChannelMax(),
                this.getChannelOutputWidth(),
                this.getChannelOutputHeight());
    }
}
