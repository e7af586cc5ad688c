package com.linecorp.yuki.camera.effect.android.recorder;

import android.media.MediaCodec;
import android.os.Looper;

import com.linecorp.yuki.camera.effect.android.muxing.StopWatch;

import java.nio.ByteBuffer;

/**
 * Stream whose output is reported to an OutputListener as TrackFormat changes and buffers
 * described by MediaCodec.BufferInfo.
 */
public interface Track {

	/**
	 * Sets the source StopWatch.
	 * 
	 * @param source StopWatch from source
	 */
	void setSource(StopWatch source) throws Exception;

	boolean isReady();

	/**
	 * Start the track
	 * 
	 * @param listener Receives the output of the started track
	 * @param callback Callback looper
	 */
	void start(OutputListener listener, Looper callback);

	void release();

	/**
	 * Each callback passes the originating Track, so one listener can serve several tracks.
	 */
	interface OutputListener {

		/**
		 * Called when track changes output format
		 * 
		 * @param track Track that initiated the update
		 * @param format New format
		 */
		void onFormatChanged(Track track, TrackFormat format);

		/**
		 * Called when there is available data
		 * 
		 * @param track Track that initiated the update
		 * @param buffer Buffer containing the data
		 * @param info Information about the corresponding data
		 */
		void onOutputBuffer(Track track, ByteBuffer buffer, MediaCodec.BufferInfo info);

		/**
		 * Called when error has occurred
		 * 
		 * @param e Exception derived
		 */
		void onError(Exception e);

		boolean shouldRestart(Track track);
	}

	interface InputListener {

		boolean isEnabled();
	}
}
