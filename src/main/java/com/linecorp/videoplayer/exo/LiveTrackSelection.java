/*
 * Wraps a second track selection object built from the same track group, tracks and tuning values,
 * and forwards every selection query and update to it. The superclass only receives the group and
 * tracks. A nested factory keeps one set of tuning values and builds a new wrapper for each group
 * and track list the caller passes in.
 */
package com.linecorp.videoplayer.exo;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.BaseTrackSelection;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.util.Clock;

import java.util.Collections;
import java.util.List;

public class LiveTrackSelection extends BaseTrackSelection {

	/**
	 * Holds all the selection logic. Every overridden method reads from it or forwards to it, so
	 * its state is the only selection the caller ever sees.
	 */
	private final AdaptiveTrackSelection internalTrackSelection;

	public LiveTrackSelection(TrackGroup group, int[] tracks, BandwidthMeter bandwidthMeter, long minDurationForQualityIncreaseMs, long maxDurationForQualityDecreaseMs, long minDurationToRetainAfterDiscardMs, float bandwidthFraction,
		float bufferedFractionToLiveEdgeForQualityIncrease, long minTimeBetweenBufferReevaluationMs, Clock clock) {

		// Only the group and tracks reach the superclass. The tuning values, bandwidth meter and
		// clock go only to the inner object.
		super(group, tracks);

		// Arguments pass through unchanged and in the same order, so both objects agree on the
		// group and the track indices.
		// The served ExoPlayer's adaptive selection takes no buffer re-evaluation interval, so
		// minTimeBetweenBufferReevaluationMs is not passed on.
		internalTrackSelection = new AdaptiveTrackSelection(group, tracks, TrackSelection.TYPE_UNSET, bandwidthMeter, minDurationForQualityIncreaseMs, maxDurationForQualityDecreaseMs, minDurationToRetainAfterDiscardMs, bandwidthFraction,
			bufferedFractionToLiveEdgeForQualityIncrease, Collections.<AdaptiveTrackSelection.AdaptationCheckpoint>emptyList(), clock) { };
	}

	@Override public int getSelectedIndex() {
		return this.internalTrackSelection.getSelectedIndex();
	}

	@Override public int getSelectionReason() {
		return this.internalTrackSelection.getSelectionReason();
	}

	@Override public boolean blacklist(int index, long exclusionDurationMs) {
		boolean excluded = super.blacklist(index, exclusionDurationMs);
		this.internalTrackSelection.blacklist(index, exclusionDurationMs);
		return excluded;
	}

	@Override public Object getSelectionData() {
		return this.internalTrackSelection.getSelectionData();
	}

	/**
	 * The values are in microseconds. The inner object decides whether the choice changes, and
	 * later getSelectedIndex calls return that choice.
	 */
	@Override public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs, List<? extends MediaChunk> queue, MediaChunkIterator[] mediaChunkIterators) {
		this.internalTrackSelection.updateSelectedTrack(playbackPositionUs, bufferedDurationUs, availableDurationUs, queue, mediaChunkIterators);
	}

	/**
	 * Every selection created by one factory shares the same bandwidthMeter and clock instances.
	 */
	public static final class Factory implements ExoTrackSelection.Factory {

		private final BandwidthMeter bandwidthMeter;
		/**
		 * The three durations are stored as int and widen to long when passed to the
		 * LiveTrackSelection constructor.
		 */
		private final int minDurationForQualityIncreaseMs;
		private final int maxDurationForQualityDecreaseMs;
		private final int minDurationToRetainAfterDiscardMs;
		private final float bandwidthFraction;
		private final float bufferedFractionToLiveEdgeForQualityIncrease;
		private final long minTimeBetweenBufferReevaluationMs;
		private final Clock clock;

		public Factory(BandwidthMeter bandwidthMeter, int minDurationForQualityIncreaseMs, int maxDurationForQualityDecreaseMs, int minDurationToRetainAfterDiscardMs, float bandwidthFraction,
			float bufferedFractionToLiveEdgeForQualityIncrease, long minTimeBetweenBufferReevaluationMs, Clock clock) {

			this.bandwidthMeter = bandwidthMeter;
			this.minDurationForQualityIncreaseMs = minDurationForQualityIncreaseMs;
			this.maxDurationForQualityDecreaseMs = maxDurationForQualityDecreaseMs;
			this.minDurationToRetainAfterDiscardMs = minDurationToRetainAfterDiscardMs;
			this.bandwidthFraction = bandwidthFraction;
			this.bufferedFractionToLiveEdgeForQualityIncrease = bufferedFractionToLiveEdgeForQualityIncrease;
			this.minTimeBetweenBufferReevaluationMs = minTimeBetweenBufferReevaluationMs;
			this.clock = clock;
		}

		/**
		 * Builds a fresh selection on each call, so no state carries over between groups.
		 */
		@Override public final ExoTrackSelection[] createTrackSelections(ExoTrackSelection.Definition[] definitions, BandwidthMeter bandwidthMeter, MediaSource.MediaPeriodId mediaPeriodId, Timeline timeline) {
			ExoTrackSelection[] selections = new ExoTrackSelection[definitions.length];
			for (int i = 0; i < definitions.length; i++) {
				if (definitions[i] != null) {
					selections[i] = createTrackSelection(definitions[i].group, definitions[i].tracks);
				}
			}
			return selections;
		}

		public final ExoTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
			return new LiveTrackSelection(group, tracks, this.bandwidthMeter, this.minDurationForQualityIncreaseMs, this.maxDurationForQualityDecreaseMs, this.minDurationToRetainAfterDiscardMs, this.bandwidthFraction,
				this.bufferedFractionToLiveEdgeForQualityIncrease, this.minTimeBetweenBufferReevaluationMs, this.clock);
		}
	}
}
