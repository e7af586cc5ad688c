/*
 * Gathers diagnostic readings: version, URL, transfer and frame rates, adaptive bitrate and
 * adaptive frame-rate state for the main and collabo streams, render timestamps, buffer levels,
 * connection counts and times, up to four receiving rates, and channel and play state. Each value
 * is a plain field written by its setter and returned as stored, except receiving rates, which are
 * range-checked and scaled on read. Nothing ties one field to another, so they may be filled and
 * read in any order.
 */
package com.linecorp.yuki.live.android.model;

import androidx.annotation.Keep;

@Keep
public
class DebugParam
{
	/**
	 * String fields stay null until set, and numbers start at 0 except currentPlayState.
	 */
	private String currentVersion;
	
	private String url;
	
	private int transferRate;
	private int collaboTransferRate;
	private int frameRate;
	
	private String recordDirPath = null; 
    
    /**
     * Each adaptive-bitrate group pairs an on flag with current video and audio values; the
     * collabo group mirrors it and is written through its own setters.
     */
    private boolean isABPEnabled = false;
    private int currentVideoABP = 0;
    private int currentAudioABP = 0;
    
    private boolean isCollaboABPEnabled = false;
    private int currentCollaboVideoABP = 0;
    private int currentCollaboAudioABP = 0;
    
    private boolean isAdaptiveFPSEnabled = false;
    private int currentAdaptiveFPS = 0;
    
    private boolean isCollaboAdaptiveFPSEnabled = false;
    private int currentCollaboAdaptiveFPS = 0;
    
    /**
     * Render timestamps, play time and buffer times are longs, while buffer sizes are ints.
     */
    private long lastRenderVideoPtsUs = 0;
    private long lastRenderAudioPtsUs = 0;
    
    private long playTimeUs = 0;

    private long currentVideoBufferTimeUs = 0;
    private long currentAudioBufferTimeUs = 0;
    private int currentVideoBufferSize = 0;
    private int currentAudioBufferSize = 0;
    
    private long frameRatePerSecond = 0;
    
    private int connectionCount = 0;
    
    private int videoConnectionTime = 0;
    private int audioConnectionTime = 0;
    
    private String defaultHost = null;
    private boolean useConnectionPool = false;
    
    /**
     * Public so callers can loop over valid receiving-rate slots; both accessors reject indexes
     * outside 0 to 3.
     */
    public static final int RECEIVING_RATE_SIZE = 4;
    /**
     * Slots start at 0, so an index never written reads back as 0 Kbps.
     */
    private int[] receivingRates = new int[RECEIVING_RATE_SIZE];
    
    private int currentChannelStatus = 0;
    /**
     * Play state starts at 2 while channel status starts at 0; nothing in this class interprets
     * these codes.
     */
    private int currentPlayState = 2;
    
    /**
     * Runs the empty constructor and then setRecordDirPath, so both construction routes end with
     * the same object state.
     */
    @Deprecated
    @Keep
    public
    DebugParam(String dirPath)
    {
    	this();
    	setRecordDirPath(dirPath);
    }
    
	@Keep
	public 
	DebugParam()
	{
	}
	
	@Keep
	public boolean
	getABPEnabled()
	{
		return isABPEnabled;
	}
	
	@Keep
	public boolean
	getAdaptiveFPSEnabled()
	{
		return isAdaptiveFPSEnabled;
	}
	
	@Keep
	public int
	getAudioConnectionTime()
	{
		return audioConnectionTime;
	}
	
	@Keep
	public boolean
	getCollaboABPEnabled()
	{
		return isCollaboABPEnabled;
	}
	
	@Keep
	public boolean
	getCollaboAdaptiveFPSEnabled()
	{
		return isCollaboAdaptiveFPSEnabled;
	}
	
	@Keep
	public int
	getCollaboTransferRate()
	{
		return collaboTransferRate;
	}
	
	@Keep
	public int
	getConnectionCount()
	{
		return connectionCount;
	}
	
	@Keep
	public int
	getCurrentAdaptiveFPS()
	{
		return currentAdaptiveFPS;
	}
	
	@Keep
	public int
	getCurrentAudioABP()
	{
		return currentAudioABP;
	}

	@Keep
	public int 
	getCurrentAudioBufferSize() 
	{
		return currentAudioBufferSize;
	}

	@Keep
	public long 
	getCurrentAudioBufferTimeUs() 
	{
		return currentAudioBufferTimeUs;
	}
	
	@Keep 
	public int 
	getCurrentChannelStatus() 
	{
		return currentChannelStatus;
	}
	
	@Keep
	public int
	getCurrentCollaboAdaptiveFPS()
	{
		return currentCollaboAdaptiveFPS;
	}
	
	@Keep
	public int
	getCurrentCollaboAudioABP()
	{
		return currentCollaboAudioABP;
	}
	
	@Keep
	public int
	getCurrentCollaboVideoABP()
	{
		return currentCollaboVideoABP;
	}
	
	@Keep 
	public int 
	getCurrentPlayState() 
	{
		return currentPlayState;
	}
	
	@Keep
	public String
	getCurrentVersion()
	{
		return currentVersion;
	}
	
	@Keep
	public int
	getCurrentVideoABP()
	{
		return currentVideoABP;
	}

	@Keep
	public int 
	getCurrentVideoBufferSize() 
	{
		return currentVideoBufferSize;
	}

	@Keep
	public long 
	getCurrentVideoBufferTimeUs() 
	{
		return currentVideoBufferTimeUs;
	}

	@Keep
	public String
	getDefaultHost()
	{
		return defaultHost;
	}
	
	@Keep
	public int
	getFrameRate()
	{
		return frameRate;
	}

	@Keep
	public long 
	getFrameRatePerSecond() 
	{
		return frameRatePerSecond;
	}

	@Keep
	public long 
	getLastRenderAudioPtsUs() 
	{
		return lastRenderAudioPtsUs;
	}

	@Keep
	public long 
	getLastRenderVideoPtsUs() 
	{
		return lastRenderVideoPtsUs;
	}

	@Keep
	public long
	getPlayTimeUs()
	{
		return playTimeUs;
	}
	
	/**
	 * Out-of-range indexes return 0 instead of throwing, which looks the same as an empty slot.
	 * The stored value is divided by 1000 with integer division, so 2499 reads as 2 and -1500 as
	 * -1.
	 */
	@Keep
	public int
	getReceivingRateKbps(int index)
	{
		if(index < 0 || index >= RECEIVING_RATE_SIZE)
			return 0;
		
		return receivingRates[index] / 1000;
	}
	
	@Keep
	public String
	getRecordDirPath()
	{
		return recordDirPath;
	}

	@Keep
	public int
	getTransferRate()
	{
		return transferRate;
	}
	
	public String
	getUrl()
	{
		return url;
	}
	
	@Keep
	public boolean
	getUseConnectionPool()
	{
		return useConnectionPool;
	}
	
	@Keep
	public int
	getVideoConnectionTime()
	{
		return videoConnectionTime;
	}

	@Keep
	public void
	setABPEnabled(boolean b)
	{
		isABPEnabled = b;
	}
	
	@Keep
	public void
	setAdaptiveFPSEnabled(boolean b)
	{
		isAdaptiveFPSEnabled = b;
	}

	@Keep
	public void
	setAudioConnectionTime(int t)
	{
		audioConnectionTime = t;
	}
	
	@Keep
	public void
	setCollaboABPEnabled(boolean b)
	{
		isCollaboABPEnabled = b;
	}
	
	@Keep
	public void
	setCollaboAdaptiveFPSEnabled(boolean b)
	{
		isCollaboAdaptiveFPSEnabled = b;
	}
	
	@Keep
	public void
	setCollaboTransferRate(int r)
	{
		collaboTransferRate = r;
	}
	
	@Keep
	public void
	setConnectionCount(int cnt) 
	{
		connectionCount = cnt;
	}
	
	/**
	 * Writes video and audio values together; there is no setter for just one of them.
	 */
	@Keep
	public void
	setCurrentABP(int vp, int ap)
	{
		currentVideoABP = vp;
		currentAudioABP = ap;
	}
	
	@Keep
	public void
	setCurrentAdaptiveFPS(int fps)
	{
		currentAdaptiveFPS = fps;
	}

	@Keep
	public void 
	setCurrentAudioBufferSize(int currentAudioBufferSize) 
	{
		this.currentAudioBufferSize = currentAudioBufferSize;
	}

	@Keep
	public void 
	setCurrentAudioBufferTimeUs(long currentAudioBufferTimeUs) 
	{
		this.currentAudioBufferTimeUs = currentAudioBufferTimeUs;
	}
	
	@Keep
	public void 
	setCurrentChannelStatus(int s) 
	{
		currentChannelStatus = s;
	}
	
	/**
	 * Collabo counterpart of setCurrentABP; it leaves the main-stream values untouched.
	 */
	@Keep
	public void
	setCurrentCollaboABP(int vp, int ap)
	{
		currentCollaboVideoABP = vp;
		currentCollaboAudioABP = ap;
	}
	
	@Keep
	public void
	setCurrentCollaboAdaptiveFPS(int fps)
	{
		currentCollaboAdaptiveFPS = fps;
	}
	
	@Keep 
	public void 
	setCurrentPlayState(int s) 
	{
		currentPlayState = s;
	}
	
	@Keep
	public void
	setCurrentVersion(String s)
	{
		currentVersion = s;
	}

	@Keep
	public void 
	setCurrentVideoBufferSize(int currentVideoBufferSize) 
	{
		this.currentVideoBufferSize = currentVideoBufferSize;
	}

	@Keep
	public void 
	setCurrentVideoBufferTimeUs(long currentVideoBufferTimeUs) 
	{
		this.currentVideoBufferTimeUs = currentVideoBufferTimeUs;
	}
	
	@Keep
	public void
	setDefaultHost(String s)
	{
		defaultHost = s;
	}
	
	@Keep
	public void
	setFrameRate(int r)
	{
		frameRate = r;
	}

	/**
	 * frameRatePerSecond is a long kept apart from the int frameRate; setting one does not change
	 * the other.
	 */
	@Keep
	public void 
	setFrameRatePerSecond(long frameRatePerSecond) 
	{
		this.frameRatePerSecond = frameRatePerSecond;
	}

	@Keep
	public void 
	setLastRenderAudioPtsUs(long lastRenderAudioPts) 
	{
		lastRenderAudioPtsUs = lastRenderAudioPts;
	}

	@Keep
	public void 
	setLastRenderVideoPtsUs(long lastRenderVideoPts) 
	{
		this.lastRenderVideoPtsUs = lastRenderVideoPts;
	}
	
	@Keep
	public void
	setPlayTimeUs(long time)
	{
		playTimeUs = time;
	}
	
	/**
	 * Out-of-range indexes are dropped without error, so setReceivingRate(4, x) changes nothing;
	 * values are stored raw and scaled only when read.
	 */
	@Keep
	public void
	setReceivingRate(int index, int value)
	{
		if(index >= 0 && index < RECEIVING_RATE_SIZE)
			receivingRates[index] = value;
	}
	
	/**
	 * Also called by the deprecated constructor; null is stored as given.
	 */
	@Keep
	public void
	setRecordDirPath(String dirPath)
	{
		recordDirPath = dirPath;
	}
	
	@Keep
	public void
	setTransferRate(int r)
	{
		transferRate = r;
	}
	
	public void
	setUrl(String u)
	{
		url = u;
	}
	
	@Keep
	public void
	setUseConnectionPool(boolean b) 
	{
		useConnectionPool = b;
	}
	
	@Keep
	public void
	setVideoConnectionTime(int t)
	{
		videoConnectionTime = t;
	}
}
