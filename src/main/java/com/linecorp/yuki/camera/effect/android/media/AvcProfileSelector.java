/*
 * Chooses an AVC (H.264) profile and level that the device's first AVC encoder reports and that
 * can carry a requested bit rate and macroblock count. findProfileLevel scans MediaCodecList for
 * the first encoder listing "video/avc", keeps its entries with one of seven standard AVC
 * profiles, and queues them in ProfileLevelComparator order: by profile constant, then by level.
 * It polls that queue and returns the first entry whose limits cover both requests. Those limits
 * come from the static LEVELS table through findLevel, with the bit rate scaled up for High-family
 * profiles. If no entry fits, it returns null.
 */
package com.linecorp.yuki.camera.effect.android.media;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Selects an AVC codec profile and level within given constraints.
 */
public final class AvcProfileSelector {

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static MediaCodecInfo.CodecProfileLevel findProfileLevel(final int maxBitRate, final int maxMacroBlocks) {
		// Get the first available AVC encoder
		final int codecCount = MediaCodecList.getCodecCount();
		MediaCodecInfo codecInfo = null;

		// The labeled break leaves both loops on the first match, so the encoder with the lowest
		// codec index wins.
		findEncoder:
		for (int i = 0; i < codecCount; i++) {
			final MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);

			// Decoders also list "video/avc", so only encoders are considered.
			if (!mediaCodecInfo.isEncoder()) {
				continue;
			}

			final String[] types = mediaCodecInfo.getSupportedTypes();

			for (int j = 0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase("video/avc")) {
					codecInfo = mediaCodecInfo;
					break findEncoder;
				}
			}
		}

		final MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
		// The capacity of 20 is only a starting size, because the queue grows as needed. Entries
		// come out in comparator order only through poll, not through iteration.
		final PriorityQueue<MediaCodecInfo.CodecProfileLevel> orderedProfileLevel = new PriorityQueue<MediaCodecInfo.CodecProfileLevel>(
				20, new ProfileLevelComparator());

		for (int i = 0; i < capabilities.profileLevels.length; i++) {
			final MediaCodecInfo.CodecProfileLevel profileLevel = capabilities.profileLevels[i];

			// Entries with any other profile value are dropped before ordering.
			if (profileLevel.profile != MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline
					&& profileLevel.profile != MediaCodecInfo.CodecProfileLevel.AVCProfileExtended
					&& profileLevel.profile != MediaCodecInfo.CodecProfileLevel.AVCProfileMain
					&& profileLevel.profile != MediaCodecInfo.CodecProfileLevel.AVCProfileHigh
					&& profileLevel.profile != MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10
					&& profileLevel.profile != MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422
					&& profileLevel.profile != MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444) {
				continue;
			}

			orderedProfileLevel.add(profileLevel);
		}

		// Select the first entry matches the constraints
		MediaCodecInfo.CodecProfileLevel selectedProfileLevel;

		// Lower profile constants come out first, and within one profile, lower levels come out
		// first. When the queue runs dry, poll returns null, and that null is what the method
		// returns.
		for (selectedProfileLevel = orderedProfileLevel.poll(); selectedProfileLevel != null; selectedProfileLevel = orderedProfileLevel
				.poll()) {
			final int profile = selectedProfileLevel.profile;
			float bitRateMultiplier = 1;
			final LevelLimit limit = findLevel(selectedProfileLevel.level);

			// For example, a High profile entry at level code 64 gets 4000000 * 1.25 = 5000000 as
			// its bit rate limit.
			if (profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh) {
				bitRateMultiplier = 1.25f;
			} else if (profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10) {
				bitRateMultiplier = 3f;
			} else if (profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422
					|| profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444) {
				bitRateMultiplier = 4f;
			}

			// The cast truncates any fractional part of the scaled limit.
			final int profileMaxBitRate = (int) (limit.maxBitrate * bitRateMultiplier);
			final int profileMaxMacroblocks = findLevel(
					selectedProfileLevel.level).maxMacroblocks;

			// Both the requested bit rate and the macroblock count must fit. Otherwise the next,
			// larger entry is tried.
			if (maxBitRate <= profileMaxBitRate && maxMacroBlocks <= profileMaxMacroblocks) {
				break;
			}
		}

		return selectedProfileLevel;
	}

	/**
	 * Finds the table row whose levelCode equals the codec's reported level, using a linear search
	 * in table order.
	 */
	private static LevelLimit findLevel(int levelIdc) {
		int size = LEVELS.size();
		for (int i = 0; i < size; i++) {
			LevelLimit levelLimit = LEVELS.get(i);
			if (levelLimit.levelCode == levelIdc)
				return levelLimit;
		}

		// Shouldn't really get here unless levelIdc is really wrong!
		return LEVELS.get(LEVELS.size() - 1);
	}

	/**
	 * Rows are in increasing levelCode order, and findLevel's fallback depends on that order,
	 * because it returns the last row. Each row is built as (maxBitrate, maxMacroblocks,
	 * levelCode).
	 */
	private static final List<LevelLimit> LEVELS;

	static {
		LEVELS = new ArrayList<LevelLimit>();
		LEVELS.add(new LevelLimit(64000, 25344, 1));
		LEVELS.add(new LevelLimit(128000, 25344, 2));
		LEVELS.add(new LevelLimit(192000, 101376, 4));
		LEVELS.add(new LevelLimit(384000, 101376, 8));
		LEVELS.add(new LevelLimit(768000, 101376, 16));
		LEVELS.add(new LevelLimit(2000000, 101376, 32));
		LEVELS.add(new LevelLimit(4000000, 202752, 64));
		LEVELS.add(new LevelLimit(4000000, 414720, 128));
		LEVELS.add(new LevelLimit(10000000, 414720, 256));
		LEVELS.add(new LevelLimit(14000000, 921600, 512));
		LEVELS.add(new LevelLimit(20000000, 1310720, 1024));
		LEVELS.add(new LevelLimit(20000000, 2097152, 2048));
		LEVELS.add(new LevelLimit(50000000, 2097152, 4096));
		LEVELS.add(new LevelLimit(50000000, 2228224, 8192));
		LEVELS.add(new LevelLimit(135000000, 5652480, 16384));
		LEVELS.add(new LevelLimit(240000000, 9437184, 32768));
	}

	/**
	 * Holds one row of LEVELS: a bit rate limit, a macroblock limit, and the level code that row
	 * is matched by.
	 */
	static final class LevelLimit {
		final int maxBitrate;
		final int maxMacroblocks;
		final int levelCode;

		/**
		 * The second argument, named maxDpb, is stored as maxMacroblocks, which is the field
		 * findProfileLevel compares against.
		 */
		public LevelLimit(int maxBitrate, int maxDpb, int levelCode) {
			this.maxBitrate = maxBitrate;
			this.maxMacroblocks = maxDpb;
			this.levelCode = levelCode;
		}
	}

	/**
	 * Orders CodecProfileLevel entries by profile, then by level, both ascending. Equal pairs
	 * compare as 0. Both arguments must be CodecProfileLevel, or the casts throw.
	 */
	static final class ProfileLevelComparator implements Comparator<Object> {
		@SuppressWarnings("RedundantIfStatement")
		public int compare(final Object o1, final Object o2) {
			final MediaCodecInfo.CodecProfileLevel c1 = (MediaCodecInfo.CodecProfileLevel) o1;
			final MediaCodecInfo.CodecProfileLevel c2 = (MediaCodecInfo.CodecProfileLevel) o2;

			if (c1.profile < c2.profile) {
				return -1;
			} else if (c1.profile > c2.profile) {
				return 1;
			} else {
				if (c1.level < c2.level) {
					return -1;
				} else if (c1.level > c2.level) {
					return 1;
				} else {
					return 0;
				}
			}
		}
	}
}
