/*
 * Holds one channel's geometry: a display rectangle, a separate mix rectangle, a frame size, a
 * changeable layer size and an aspect ratio. The shorter constructors all funnel into the full
 * one, either filling the mix rectangle from the display one or deriving the ratio from the frame
 * size. The update methods change these values in place.
 */
package com.linecorp.yuki.effect.android.channel;

import android.graphics.RectF;

import androidx.annotation.Keep;

import com.linecorp.yuki.content.android.common.Dimensions;

@Keep
public class ChannelInfo {
	public RectF rectForDisplay;
	public RectF rectForMix;
	public Dimensions size;
	public float ratio;
	public int layerWidth;
	public int layerHeight;
	
	/**
	 * Both the fixed size and the layer size start from the frame dimensions. Each rectangle is a
	 * new RectF built from the floats, so the caller's objects are not shared.
	 */
	public ChannelInfo(float l, float t, float r, float b, float ml, float mt, float mr, float mb, int frameWidth, int frameHeight, float ratio) {
		this.size = new Dimensions( frameWidth, frameHeight );
		this.layerWidth = frameWidth;
		this.layerHeight = frameHeight;
		this.rectForDisplay = new RectF( l, t, r, b );
		this.rectForMix = new RectF( ml, mt, mr, mb );
		this.ratio = ratio;
	}
	
	public ChannelInfo(float l, float t, float r, float b, int frameWidth, int frameHeight, float ratio) {
		this( l, t, r, b, l, t, r, b, frameWidth, frameHeight, ratio );
	}
	
	public ChannelInfo(RectF rectForDisplay, int frameWidth, int frameHeight, float ratio) {
		this( rectForDisplay.left, rectForDisplay.top, rectForDisplay.right, rectForDisplay.bottom, frameWidth, frameHeight, ratio );
	}

	public ChannelInfo(RectF rectForDisplay, int frameWidth, int frameHeight) {
		// Uses float division, so 1280 by 720 gives about 1.778. A frameHeight of 0 yields
		// Infinity or NaN rather than an exception.
		this( rectForDisplay, frameWidth, frameHeight, (float)frameWidth / frameHeight );
	}

	/**
	 * Frame size, layer size and ratio all start at 0 here; copy() uses this constructor and then
	 * overwrites them.
	 */
	public ChannelInfo(RectF rectForDisplay, RectF rectForMix){
		this(rectForDisplay.left, rectForDisplay.top, rectForDisplay.right, rectForDisplay.bottom,
				rectForMix.left, rectForMix.top, rectForMix.right, rectForMix.bottom, 0, 0, 0);
	}

	/**
	 * Writes the coordinates into the existing RectF objects instead of replacing them, so code
	 * holding a reference to rectForDisplay or rectForMix sees the new values.
	 */
	public void updateRect(RectF rectForDisplay, RectF rectForMix, float ratio) {
		this.rectForDisplay.left = rectForDisplay.left;
		this.rectForDisplay.top = rectForDisplay.top;
		this.rectForDisplay.right = rectForDisplay.right;
		this.rectForDisplay.bottom = rectForDisplay.bottom;
		this.rectForMix.left = rectForMix.left;
		this.rectForMix.top = rectForMix.top;
		this.rectForMix.right = rectForMix.right;
		this.rectForMix.bottom = rectForMix.bottom;
		this.ratio = ratio;
	}

	public void updateRect(RectF rect) {
		updateRect( rect, rect, (float)size.width / size.height );
	}

	public void updateLayerSize(int layerWidth, int layerHeight) {
		this.layerWidth = layerWidth;
		this.layerHeight = layerHeight;
	}

	/**
	 * The rectangles are fresh objects, but size is the same Dimensions instance, so the copy and
	 * the original share it.
	 */
	public ChannelInfo copy() {
		ChannelInfo ci = new ChannelInfo( rectForDisplay, rectForMix );
		ci.layerWidth = layerWidth;
		ci.layerHeight = layerHeight;
		ci.ratio = ratio;
		ci.size = this.size;
		return ci;
	}
}
