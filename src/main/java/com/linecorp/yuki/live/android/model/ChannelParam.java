/*
 * Holds settings for received channels: a cap on how many are received, the output size per
 * channel, retry counts, a default timeout, a connection-warmer flag and an image for the
 * connecting state. Each value is a plain field with no validation and no link between setters;
 * fields are protected so subclasses can assign them directly.
 */
package com.linecorp.yuki.live.android.model;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

@Keep
public
class ChannelParam
{
	protected static final int DEFAULT_RECEIVING_CHANNEL_MAX = 3;
	private static final int DEFAULT_OUTPUT_WIDTH = 240;
	/**
	 * 240 by 416 matches the R240p size in BroadcastResolution.
	 */
	private static final int DEFAULT_OUTPUT_HEIGHT = 416;
	
	protected int receivingChannelMax = DEFAULT_RECEIVING_CHANNEL_MAX;
	
	protected int channelOutputWidth = DEFAULT_OUTPUT_WIDTH;
	protected int channelOutputHeight = DEFAULT_OUTPUT_HEIGHT;

	/**
	 * Retry counts and the timeout start at -1 until a caller sets them; nothing in this class
	 * interprets that value.
	 */
	protected int recoveryTryCnt = -1;
	protected int connectTryCnt = -1;
	protected int defaultTimeoutSec = -1;
	
	protected boolean useConnectionWarmer = false;
	
	private Bitmap connectingBitmap;
	
	@Keep
	public
	ChannelParam()
	{	
	}
	
	@Keep
	public int
	getChannelOutputHeight()
	{
		return channelOutputHeight;
	}
	
	@Keep
	public int
	getChannelOutputWidth()
	{
		return channelOutputWidth;
	}
	
	@Keep
	public int
	getConnectTryCnt()
	{
		return connectTryCnt;
	}
	
	@Keep
	public Bitmap
	getConnectingBitmap()
	{
		return connectingBitmap;
	}

	@Keep
	public int 
	getDefaultTimeoutSec() 
	{
		return defaultTimeoutSec;
	}
	
	@Keep
	public int
	getReceivingChannelMax()
	{
		return receivingChannelMax;
	}
	
	@Keep
	public int
	getRecoveryTryCnt()
	{
		return recoveryTryCnt;
	}
	
	@Keep
	public boolean
	isConnectionWarmerUsed()
	{
		return useConnectionWarmer;
	}
	
	/**
	 * Width and height are set together and stored as given, with no check for zero or negative
	 * sizes.
	 */
	@Keep
	public void
	setChannelOutputSize(int w, int h)
	{
		channelOutputWidth = w;
		channelOutputHeight = h;
	}
	
	@Keep
	public void
	setConnectTryCnt(int cnt)
	{
		connectTryCnt = cnt;
	}
	
	/**
	 * Stores the caller's Bitmap reference, so later changes to that bitmap show through
	 * getConnectingBitmap.
	 */
	@Keep
	public void
	setConnectingImage(Bitmap image)
	{
		connectingBitmap = image;
	}

	@Keep
	public void 
	setDefaultTimeoutSec(int defaultTimeoutSec) 
	{
		this.defaultTimeoutSec = defaultTimeoutSec;
	}
	
	@Keep
	public void
	setReceivingChannelMax(int cnt)
	{
		receivingChannelMax = cnt;
	}
	
	@Keep
	public void
	setRecoveryTryCnt(int cnt)
	{
		recoveryTryCnt = cnt;
	}
	
	@Keep
	public void
	setUseConnectionWarmer(boolean b)
	{
		useConnectionWarmer = b;
	}
	
	/**
	 * Reports only channel count and output size; with defaults it reads receiving channels: [3],
	 * channel output size (w, h): (240, 416).
	 */
	@Override
	public String
	toString()
	{
		return String.format("receiving channels: [%d], channel output size (w, h): (%d, %d)", getReceivingChannelMax(), getChannelOutputWidth(), getChannelOutputHeight());
	}
}
