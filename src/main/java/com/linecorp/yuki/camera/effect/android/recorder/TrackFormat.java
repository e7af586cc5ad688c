/*
 * Pairs an Android MediaFormat with a FormatConfig of parsed values, filling missing or
 * non-positive entries with per-type defaults for audio or video. mergeFormat combines a newly
 * reported format with an earlier one, keeping the old values for keys the new one lacks.
 * buildFormat produces a fresh video format from the config while copying size limits, duration
 * and codec-specific buffers from the held format. The setters change only the config, and
 * toMediaFormat writes a config back into a new format.
 */
package com.linecorp.yuki.camera.effect.android.recorder;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Holds a reference to a {@link android.media.MediaFormat} and its mandatory values.
 */
@TargetApi(16)
public final class TrackFormat {

	public final MediaFormat format;
	public final FormatConfig mandatory;

	/**
	 * Default video format - 540x960
	 */
	public static TrackFormat createDefault() {
		// The default format is parsed like any other, so it also picks up the video defaults,
		// such as a 1500000 bit rate and a frame rate of 24.
		final MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 540, 960);
		final FormatConfig values = parseMandatory(format);
		return new TrackFormat(format, values);
	}

	/**
	 * oldFormat must be non-null for audio or video. Its config replaces the plain defaults that
	 * parseMandatory put in for keys absent from newFormat. A key that is present but holds a
	 * non-positive value keeps the parsed default instead of the old value.
	 */
	public static TrackFormat mergeFormat(MediaFormat newFormat, TrackFormat oldFormat) {
		final FormatConfig mandatoryNew = parseMandatory(newFormat);
		final TrackFormat mergedFormat = new TrackFormat(newFormat, mandatoryNew);

		if (mergedFormat.isVideo()) {
			if (!newFormat.containsKey(MediaFormat.KEY_WIDTH)) {
				mergedFormat.setWidth(oldFormat.mandatory.width);
			}
			if (!newFormat.containsKey(MediaFormat.KEY_HEIGHT)) {
				mergedFormat.setHeight(oldFormat.mandatory.height);
			}
			if (!newFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
				mergedFormat.setBitRate(oldFormat.mandatory.bitRate);
			}
			if (!newFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
				mergedFormat.setFrameRate(oldFormat.mandatory.frameRate);
			}
			if (!newFormat.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)) {
				mergedFormat.mandatory.keyFrameInterval = oldFormat.mandatory.keyFrameInterval;
			}
			if (!newFormat.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
				mergedFormat.mandatory.colorFormat = oldFormat.mandatory.colorFormat;
			}
			// Rotation always comes from the old format, even when the new one carries its own
			// rotation key.
			mergedFormat.mandatory.rotation = oldFormat.mandatory.rotation;
		} else if (mergedFormat.mandatory.mimeType != null && mergedFormat.mandatory.mimeType.startsWith("audio")) {
			if (!newFormat.containsKey(MediaFormat.KEY_BIT_RATE)) {
				mergedFormat.mandatory.bitRate = oldFormat.mandatory.bitRate;
			}
			if (!newFormat.containsKey(MediaFormat.KEY_AAC_PROFILE)) {
				mergedFormat.mandatory.audioCodecProfile = oldFormat.mandatory.audioCodecProfile;
			}
			if (!newFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
				mergedFormat.mandatory.channelCount = oldFormat.mandatory.channelCount;
			}
			if (!newFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
				mergedFormat.mandatory.audioSampleRate = oldFormat.mandatory.audioSampleRate;
			}
		}
		return mergedFormat;
	}

	public TrackFormat(MediaFormat format, FormatConfig mandatory) {
		this.format = format;
		this.mandatory = mandatory;
	}

	/**
	 * Custom builds mediaformat for video codec; other tracks return the held format
	 *
	 * @return New MediaFormat for video codec
	 */
	public final MediaFormat buildFormat() {
		// For video, a new MediaFormat is built from the config, which the setters may have
		// changed, instead of returning the held one. Bit rate, frame rate and color format are
		// not included in it.
		if (isVideo()) {
			final MediaFormat format = new MediaFormat();
			format.setString(MediaFormat.KEY_MIME, mandatory.mimeType);
			format.setInteger(MediaFormat.KEY_WIDTH, mandatory.width);
			format.setInteger(MediaFormat.KEY_HEIGHT, mandatory.height);
			if (this.format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
				format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, this.format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
			}
			if (this.format.containsKey(MediaFormat.KEY_MAX_WIDTH)) {
				format.setInteger(MediaFormat.KEY_MAX_WIDTH, this.format.getInteger(MediaFormat.KEY_MAX_WIDTH));
			}
			if (this.format.containsKey(MediaFormat.KEY_MAX_HEIGHT)) {
				format.setInteger(MediaFormat.KEY_MAX_HEIGHT, this.format.getInteger(MediaFormat.KEY_MAX_HEIGHT));
			}
			if (this.format.containsKey(MediaFormat.KEY_DURATION)) {
				format.setLong(MediaFormat.KEY_DURATION, this.format.getLong(MediaFormat.KEY_DURATION));
			}
			// Copies csd-0, csd-1 and so on up to the first missing index. Each copy takes the
			// bytes between the original's position and limit. The original's position and limit
			// are then restored, so the held buffer reads the same again.
			for (int c = 0; this.format.containsKey("csd-" + c); ++c) {
				final ByteBuffer original = this.format.getByteBuffer("csd-" + c);
				final int position = original.position();
				final int limit = original.limit();
				ByteBuffer copy;
				if (original.isDirect()) {
					copy = ByteBuffer.allocateDirect(original.capacity());
				} else {
					copy = ByteBuffer.allocate(original.capacity());
				}
				copy.order(original.order());
				copy.put(original);
				copy.flip();
				original.position(position);
				original.limit(limit);
				format.setByteBuffer("csd-" + c, copy);
			}
			return format;
		}
		return this.format;
	}

	/**
	 * Writes into the held MediaFormat, so a key such as csd-0 set here is copied by later
	 * buildFormat calls.
	 */
	public final void setBuffer(final String key, final ByteBuffer buffer) {
		format.setByteBuffer(key, buffer);
	}

	public final boolean isVideo() {
		return mandatory.mimeType != null && mandatory.mimeType.startsWith("video");
	}

	/**
	 * The setters change only the config and return this for chaining; the held MediaFormat keeps
	 * its old values.
	 */
	public final TrackFormat setBitRate(final int bitRate) {
		mandatory.bitRate = bitRate;
		return this;
	}

	public final TrackFormat setWidth(final int width) {
		mandatory.width = width;
		return this;
	}

	public final TrackFormat setHeight(final int height) {
		mandatory.height = height;
		return this;
	}

	public final TrackFormat setFrameRate(final int frameRate) {
		mandatory.frameRate = frameRate;
		return this;
	}

	/**
	 * Gives the width as displayed: at rotation 90 or 270 the height is returned, so 540x960 at 90
	 * gives 960.
	 */
	public final int getOrientedWidth() {
		return (mandatory.rotation == 90 || mandatory.rotation == 270) ? mandatory.height : mandatory.width;
	}

	@Override
	public final String toString() {
		return "MediaFormat: " + format.toString() + '\n' + "MandatoryValues: " + mandatory;
	}

	/**
	 * Plain value holder in which the fields for the other media kind stay zero; an audio config,
	 * for example, has width and height 0.
	 */
	public static final class FormatConfig {

		public String mimeType;
		public int width;
		public int height;
		public int bitRate;
		public int frameRate;
		int keyFrameInterval;
		int colorFormat;
		public int rotation;

		int audioCodecProfile;
		int channelCount;
		int audioSampleRate;

		private FormatConfig() {}

		@Override
		public final String toString() {
			return "MandatoryValues{" +
					"mimeType='" + mimeType + '\'' +
					", width=" + width +
					", height=" + height +
					", bitRate=" + bitRate +
					", frameRate=" + frameRate +
					", keyFrameInterval=" + keyFrameInterval +
					", colorFormat=" + colorFormat +
					", rotation=" + rotation +
					", audioCodecProfile=" + audioCodecProfile +
					", channelCount=" + channelCount +
					", audioSampleRate=" + audioSampleRate +
					'}';
		}

		@Override
		protected final Object clone() throws CloneNotSupportedException {
			final FormatConfig config = new FormatConfig();
			config.mimeType = mimeType;
			config.width = width;
			config.height = height;
			config.bitRate = bitRate;
			config.frameRate = frameRate;
			config.keyFrameInterval = keyFrameInterval;
			config.colorFormat = colorFormat;
			config.rotation = rotation;
			config.audioCodecProfile = audioCodecProfile;
			config.channelCount = channelCount;
			config.audioSampleRate = audioSampleRate;
			return config;
		}
	}

	/**
	 * The format must carry a mime key, and a mime that is neither audio nor video yields a config
	 * with only mimeType set. Bit rate, sample rate, frame rate and key-frame interval fall back
	 * to their defaults when the stored value is zero or negative too. For example, a bit rate of
	 * 0 on a video format becomes 1500000.
	 */
	public static FormatConfig parseMandatory(final MediaFormat format) {
		final FormatConfig config = new FormatConfig();
		config.mimeType = format.getString(MediaFormat.KEY_MIME);
		if (config.mimeType.startsWith("audio")) {
			config.bitRate = getIntOrDefault(format, MediaFormat.KEY_BIT_RATE, 96000, true);
			config.audioCodecProfile = getIntOrDefault(format, MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC, false);
			config.channelCount = getIntOrDefault(format, MediaFormat.KEY_CHANNEL_COUNT, 1, false);
			config.audioSampleRate = getIntOrDefault(format, MediaFormat.KEY_SAMPLE_RATE, 48000, true);
		} else if (config.mimeType.startsWith("video")) {
			config.bitRate = getIntOrDefault(format, MediaFormat.KEY_BIT_RATE, 1500000, true);
			config.width = getIntOrDefault(format, MediaFormat.KEY_WIDTH, 540, false);
			config.height = getIntOrDefault(format, MediaFormat.KEY_HEIGHT, 960, false);
			config.frameRate = getIntOrDefault(format, MediaFormat.KEY_FRAME_RATE, 24, true);
			config.keyFrameInterval = getIntOrDefault(format, MediaFormat.KEY_I_FRAME_INTERVAL, 1, true);
			config.colorFormat = getIntOrDefault(format, MediaFormat.KEY_COLOR_FORMAT,
					MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface, false);
			config.rotation = getIntOrDefault(format, MediaFormat.KEY_ROTATION, 0, false);
		}
		return config;
	}

	/**
	 * Rotation and the codec buffers are not written, so the result holds only the encoder
	 * settings of the config.
	 */
	public static MediaFormat toMediaFormat(final FormatConfig config) {
		final MediaFormat format = new MediaFormat();
		format.setString(MediaFormat.KEY_MIME, config.mimeType);
		if (config.mimeType.startsWith("audio")) {
			format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate);
			format.setInteger(MediaFormat.KEY_AAC_PROFILE, config.audioCodecProfile);
			format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, config.channelCount);
			format.setInteger(MediaFormat.KEY_SAMPLE_RATE, config.audioSampleRate);
		} else if (config.mimeType.startsWith("video")) {
			format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate);
			format.setInteger(MediaFormat.KEY_WIDTH, config.width);
			format.setInteger(MediaFormat.KEY_HEIGHT, config.height);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, config.frameRate);
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.keyFrameInterval);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, config.colorFormat);
		}
		return format;
	}

	/**
	 * Returns the default when the key is absent, or when disallowNegative is set and the value is
	 * not positive; zero counts as disallowed as well.
	 */
	private static int getIntOrDefault(MediaFormat format, String key, int defaultValue, boolean disallowNegative) {
		if (!format.containsKey(key)) {
			return defaultValue;
		}
		final int value = format.getInteger(key);
		if (value <= 0 && disallowNegative) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * When set, a video encoder first tries an H.264 profile picked for the bitrate and size, and
	 * falls back to the plain format if the codec refuses it.
	 */
	public boolean profileSelectionEnabled = true;

	/**
	 * Reports the public profileSelectionEnabled field, which is true unless a caller has changed
	 * it.
	 */
	public final boolean isProfileSelectionEnabled() {
		return profileSelectionEnabled;
	}
}
