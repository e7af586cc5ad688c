/*
 * Holds one chunk of audio bytes with a timestamp and the valid range offset to offset+length.
 * copyFrom copies into an owned array, while the two-argument constructor shares the caller's
 * array.
 */
package com.linecorp.yuki.live.android.audio;

public final class AudioBuffer {
	public long timestamp;
	public byte[] data;
	public int offset;
	public int length;
	
	public AudioBuffer() {		
	}
	
	public AudioBuffer(int size) {
		this.data = new byte[size];
	}
	
	/**
	 * Reallocates only when the source size differs, so repeated same-size copies reuse the array.
	 * Afterwards offset is 0 and length covers the whole array.
	 */
	public final void copyFrom(byte[] src, long timestamp) {
		if (data == null || data.length != src.length) {
			data = new byte[src.length];
		}
		System.arraycopy(src, 0, data, 0, src.length);
		this.timestamp = timestamp;
		this.offset = 0;
		this.length = data.length;
	}

	/**
	 * Wraps the given bytes without copying; the whole array is valid.
	 */
	public AudioBuffer(byte[] data, long timestamp) {
		this.data = data;
		this.timestamp = timestamp;
		this.offset = 0;
		this.length = data.length;
	}
}
