/*
 * Maps integer codes to aspect ratios; getRatioValue gives the short side over the long side, e.g.
 * 0.75 for Ratio4x3 and 0.5625 for Ratio16x9.
 */
package com.linecorp.yuki.live.android.model;

import androidx.annotation.Keep;

@Keep
public enum
AspectRatio
{
	RatioNone(0),
	Ratio1x1(1),
	Ratio4x3(2),
	Ratio16x9(3);
	
	private final int value;
	
	private
	AspectRatio(int v)
	{
		value = v;
	}
	
	/**
	 * Unknown codes fall back to RatioNone, e.g. find(9).
	 */
	@Keep
	public static
	AspectRatio find(int v)
	{
		for(AspectRatio r : AspectRatio.values())
		{
			if(r.getValue() == v)
				return r;
		}
		
		return RatioNone;
	}
	
	@Keep
	public final float getRatioValue()
	{
		switch(this)
		{
		case Ratio1x1:
			return 1.0f;
		
		case Ratio4x3:
			return 0.75f;
			
		// RatioNone reports the same 16:9 value as Ratio16x9.
		case RatioNone:
		case Ratio16x9:
			return 0.5625f;
		}
		
		return 0;
	}
	
	@Keep
	public final int getValue()
	{
		return value;
	}
	
	@Keep
	public final boolean isNone()
	{
		return value == 0;
	}
}
