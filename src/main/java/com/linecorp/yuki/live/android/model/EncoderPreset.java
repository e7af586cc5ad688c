/*
 * Describes encoder settings as integer codes and numbers, and toMediaInfo turns them into a
 * MediaInfo for encoding. Constructors route values through the setters, so setVideoFps can force
 * 10 fps on devices DeviceInfo reports as low-fps, while the copy constructor assigns fields
 * directly. getVideoFps repeats that check on every read, so the fps seen by toMediaInfo and
 * toString also follows the device. Resolution is stored as a BroadcastResolution code and
 * resolved with find only when needed.
 */
package com.linecorp.yuki.live.android.model;

import androidx.annotation.Keep;

import com.linecorp.yuki.content.android.util.DeviceInfo;

@Keep
public
class EncoderPreset
{
	/**
	 * An instance constant used by the no-argument constructor as the starting frame rate.
	 */
	private final int CAMERA_FPS_DEFAULT = 30;
	
	/**
	 * Stores codes, not enum constants: outputResolution takes BroadcastResolution values and
	 * aspectRatio AspectRatio values, with no check that a code exists.
	 */
	private int outputResolution;
	private int aspectRatio;
	
	private int audioBitrate;
	private int videoBitrate;
	
	private int sourceType;
	private int videoFps;
	
	private int keyFrameInterval;
	private int keyFrameIntervalMillisec;
	
	private boolean useBaselineProfile;
	private boolean useMainProfile;
	private boolean useLandscapeMode;
	
	/**
	 * Defaults are R720p, 30 fps, video bitrate 1500000, audio bitrate 64000, source type 3, 16:9,
	 * key frame interval 1000, baseline on, main and landscape off. Source type 3 has the 2 bit
	 * set, so isAudioOnly is false.
	 */
	public 
	EncoderPreset()
	{
		this.setOutputResolution(BroadcastResolution.R720p.getValue());
		this.setVideoFps(CAMERA_FPS_DEFAULT);
		this.setVideoBitrate(1500000);
		this.setAudioBitrate(64000);
		this.setSourceType(3);
		this.setAspectRatio(AspectRatio.Ratio16x9.getValue());
		this.setKeyFrameInterval(1000);
		this.useBaselineProfile(true);
		this.useMainProfile(false);
	}
	
	/**
	 * Aspect ratio is fixed to Ratio16x9 and key frame interval to 1000.
	 */
	public 
	EncoderPreset(int outputResolution, int videoBitrate, int audioBitrate, int sourceType, int videoFps)
	{
		this.setOutputResolution(outputResolution);
		this.setVideoBitrate(videoBitrate);
		this.setAudioBitrate(audioBitrate);
		this.setSourceType(sourceType);
		this.setVideoFps(videoFps);
		this.setAspectRatio(AspectRatio.Ratio16x9.getValue());
		this.setKeyFrameInterval(1000);
		this.useBaselineProfile(true);
		this.useMainProfile(false);
	}
	
	public 
	EncoderPreset(int outputResolution, int aspectRatio, int videoBitrate, int audioBitrate, int sourceType, int videoFps)
	{
		this.setOutputResolution(outputResolution);
		this.setVideoBitrate(videoBitrate);
		this.setAudioBitrate(audioBitrate);
		this.setSourceType(sourceType);
		this.setVideoFps(videoFps);
		this.setAspectRatio(aspectRatio);
		this.setKeyFrameInterval(1000);
		this.useBaselineProfile(true);
		this.useMainProfile(false);
	}
	
	public 
	EncoderPreset(int outputResolution, int aspectRatio, int videoBitrate, int audioBitrate, int sourceType, int videoFps, int keyFrameIntervalMillisec)
	{
		this.setOutputResolution(outputResolution);
		this.setVideoBitrate(videoBitrate);
		this.setAudioBitrate(audioBitrate);
		this.setSourceType(sourceType);
		this.setVideoFps(videoFps);
		this.setAspectRatio(aspectRatio);
		this.setKeyFrameInterval(keyFrameIntervalMillisec);
		this.useBaselineProfile(true);
		this.useMainProfile(false);
	}

	/**
	 * Assigns fields directly, skipping setVideoFps; a null preset throws NullPointerException.
	 */
	public
	EncoderPreset(EncoderPreset preset)
	{
		this.outputResolution = preset.outputResolution;
		this.aspectRatio = preset.aspectRatio;
		this.audioBitrate = preset.audioBitrate;
		this.videoBitrate = preset.videoBitrate;
		this.sourceType = preset.sourceType;
		this.videoFps = preset.videoFps;
		this.keyFrameInterval = preset.keyFrameInterval;
		this.useBaselineProfile = preset.useBaselineProfile;
		this.useMainProfile = preset.useMainProfile;
		this.useLandscapeMode = preset.useLandscapeMode;
	}
	
	/**
	 * Same as the seven-argument constructor.
	 */
	public static EncoderPreset
	newEncoderPreset(int outputResolution, int aspectRatio, int videoBitrate, int audioBitrate, int sourceType, int videoFps, int keyFrameIntervalMillisec)
	{
		return new EncoderPreset(outputResolution, aspectRatio, videoBitrate, audioBitrate, sourceType, videoFps, keyFrameIntervalMillisec);
	}
	
	@Keep
	public int
	getAspectRatio()
	{
		return aspectRatio;
	}
	
	@Keep
	public int
	getAudioBitrate()
	{
		return audioBitrate;
	}
	
	@Keep
	public int
	getKeyFrameInterval()
	{
		return keyFrameInterval;
	}
	
	@Keep
	public int
	getOutputResolution()
	{
		return outputResolution;
	}

	@Keep
	public int
	getSourceType()
	{
		return sourceType;
	}
	
	@Keep
	public int
	getVideoBitrate()
	{
		return videoBitrate;
	}
	
	@Keep
	public int
	getVideoFps()
	{
		if(true == DeviceInfo.isUseLowFpsDevices())
		{
			return 10;
		}
		
		return videoFps;
	}
	
	/**
	 * sourceType 1 gives 1 & 2 = 0, so audio only; sourceType 3 gives 2, so not.
	 */
	@Keep
	public boolean
	isAudioOnly()
	{
		// bit 2 of the source type marks video
		return (sourceType & 2) == 0 ? true : false; 
	}
	
	@Keep
	public boolean
	isUseLandscapeMode()
	{
		return useLandscapeMode;
	}
	
	@Keep
	public boolean
	isUsedBaselineProfile()
	{
		return useBaselineProfile;
	}
	
	@Keep
	public boolean
	isUsedMainProfile()
	{
		return useMainProfile;
	}
	
	@Keep
	public void
	setAspectRatio(int r)
	{
		aspectRatio = r;
	}
	
	@Keep
	public void
	setAudioBitrate(int b)
	{
		audioBitrate = b;
	}
	
	@Keep
	public void
	setKeyFrameInterval(int intervalMillisec)
	{
		this.keyFrameInterval = intervalMillisec;
	}
	
	@Keep
	public void
	setOutputResolution(int v)
	{
		outputResolution = v;
	}

	@Keep
	public void
	setSourceType(int t)
	{
		sourceType = t;
	}
	
	@Keep
	public void
	setVideoBitrate(int b)
	{
		videoBitrate = b;
	}
	
	/**
	 * On a low-fps device the argument is ignored and 10 is stored.
	 */
	@Keep
	public void
	setVideoFps(int fps)
	{
		if(true == DeviceInfo.isUseLowFpsDevices())
		{
			this.videoFps = 10;
		}
		else
		{
			this.videoFps = fps;
		}
	}
	
	@Keep
	public MediaInfo
	toMediaInfo()
	{
		MediaInfo mi = new MediaInfo();
		
		// Clamping to at least 1 keeps the divisions from hitting zero. At 30 fps, ctsOffset is
		// 2000 / 30 = 66 by integer division and frame duration is 1.0 / 30, about 0.0333; fps 0
		// becomes 1, giving 2000 and 1.0.
		final int fps = Math.max(1, this.getVideoFps());
		mi.setCtsOffset(2000 / fps);
		
		mi.setFrameDuration(1.0 / fps);
		mi.setFps(fps);
		mi.setKeyFrameInterval(this.getKeyFrameInterval());
		mi.useBaselineProfile(this.isUsedBaselineProfile());
		mi.useMainProfile(this.isUsedMainProfile());
		mi.useLandscapeMode(this.isUseLandscapeMode());
		
		// Audio bitrates below 80000 get 22050 Hz, so the default 64000 does, while 80000 and
		// above keep 44100; the channel count is always 1.
		double ar = 44100.0;
		if(80000 > this.getAudioBitrate())
		{
			ar = 22050.0;
		}
		
		mi.setAudioChannel(1);
		mi.setAudioSampleRate(ar);
		mi.setAudioBitrate(this.getAudioBitrate());
		mi.setVideoBitrate(this.getVideoBitrate());
		mi.setSourceType(this.getSourceType());

		// Unknown codes resolve to R720p here. In landscape mode width and height swap, so R720p
		// encodes 1280 by 720 instead of 720 by 1280.
		BroadcastResolution resolution = BroadcastResolution.find(this.getOutputResolution());
		
		if(this.isUseLandscapeMode())
		{
			mi.setEncodingWidth(resolution.getHeight());
			mi.setEncodingHeight(resolution.getWidth());
		}
		else
		{
			mi.setEncodingWidth(resolution.getWidth());
			mi.setEncodingHeight(resolution.getHeight());
		}
		
		return mi;
	}
	
	@Override
	public String
	toString()
	{
		BroadcastResolution r = BroadcastResolution.find(this.getOutputResolution());
		// Unknown resolution codes print as R720p, and aspect ratio and profile flags are left
		// out.
		return "R:" + r.name() + ", fps:" + this.getVideoFps() + ", vb:" + this.getVideoBitrate() + ", ab:" + this.getAudioBitrate() + ", keyf:" + this.getKeyFrameInterval() + ", sourceType:" + this.getSourceType(); 	
	}


	/**
	 * Baseline and main flags are independent; nothing stops both being true.
	 */
	@Keep
	public void
	useBaselineProfile(boolean b)
	{
		useBaselineProfile = b;
	}

	@Keep
	public void
	useLandscapeMode(boolean b)
	{
		useLandscapeMode = b;
	}
	
	@Keep
	public void
	useMainProfile(boolean b)
	{
		useMainProfile = b;
	}
}
