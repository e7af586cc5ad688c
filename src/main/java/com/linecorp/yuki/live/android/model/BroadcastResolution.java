/*
 * Lists broadcast sizes, each tied to an integer code that find maps back to a constant.
 */
package com.linecorp.yuki.live.android.model;

import androidx.annotation.Keep;

@Keep
public
enum BroadcastResolution
{
	/**
	 * Width holds the short side, so these sizes are portrait; EncoderPreset swaps them in
	 * landscape mode.
	 */
	R720p(0, 720, 1280),
	R480p(1, 480, 848),
	R360p(2, 368, 640),
	R240p(3, 240, 416),
	R180p(4, 176, 320),
	R144p(5, 144, 256),
	R96p(6, 96, 170),
	R88p(7, 88, 160),
	/**
	 * Codes skip 8, 9 and 12 to 19, so a code is not an ordinal or an index.
	 */
	R2160p(10, 2160, 3840),
	R1080p(11, 1080, 1920),
	R540p(20, 540, 960);
	
	private final int value;
	private final int width;
	private final int height;
	
	private
	BroadcastResolution(int v, int w, int h)
	{
		value = v;
		width = w;
		height = h;
	}
	
	/**
	 * Unknown codes fall back to R720p.
	 */
	@Keep
	public static
	BroadcastResolution find(int v)
	{
		for(BroadcastResolution r : BroadcastResolution.values())
		{
			if(r.getValue() == v)
				return r;
		}
		
		return R720p;
	}
	
	@Keep
	public final int getHeight()
	{
		return height;
	}
	
	@Keep
	public final int getValue()
	{
		return value;
	}
	
	@Keep
	public final int getWidth()
	{
		return width;
	}
}
