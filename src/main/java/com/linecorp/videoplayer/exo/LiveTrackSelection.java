/*
 * Wraps a second track selection object built from the same track group, tracks and tuning values,
 * and forwards every selection query and update to it. The superclass only receives the group and
 * tracks. A nested factory keeps one set of tuning values and builds a new wrapper for each group
 * and track list the caller passes in.
 */
package com.linecorp.videoplayer.exo;

import com.google.android.a.i.r;
import com.google.android.a.k.b_2;
import com.google.android.a.k.f_2;
import com.google.android.a.l.d_2;

public class LiveTrackSelection extends b_2 {

	/**
	 * Holds all the selection logic. Every overridden method reads from it or forwards to it, so
	 * its state is the only selection the caller ever sees.
	 */
	private final com.google.android.a.k.a_2 internalTrackSelection;

	public LiveTrackSelection(r group, int[] tracks, d_2 bandwidthMeter, long minDurationForQualityIncreaseMs, long maxDurationForQualityDecreaseMs, long minDurationToRetainAfterDiscardMs, float bandwidthFraction,
		float bufferedFractionToLiveEdgeForQualityIncrease, long minTimeBetweenBufferReevaluationMs, com.google.android.a.m.b_2 clock) {

		// Only the group and tracks reach the superclass. The tuning values, bandwidth meter and
		// clock go only to the inner object.
		super(group, tracks);

		// Arguments pass through unchanged and in the same order, so both objects agree on the
		// group and the track indices.
		internalTrackSelection = new com.google.android.a.k.a_2(group, tracks, bandwidthMeter, minDurationForQualityIncreaseMs, maxDurationForQualityDecreaseMs, minDurationToRetainAfterDiscardMs, bandwidthFraction,
			bufferedFractionToLiveEdgeForQualityIncrease, minTimeBetweenBufferReevaluationMs, clock);
	}

	@Override public int getSelectedIndex() {
		return this.internalTrackSelection.getSelectedIndex();
	}

	@Override public int getSelectionReason() {
		return this.internalTrackSelection.getSelectionReason();
	}

	@Override public Object getSelectionData() {
		return this.internalTrackSelection.getSelectionData();
	}

	/**
	 * The values are in microseconds. The inner object decides whether the choice changes, and
	 * later getSelectedIndex calls return that choice.
	 */
	@Override public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs) {
		this.internalTrackSelection.updateSelectedTrack(playbackPositionUs, bufferedDurationUs, availableDurationUs);
	}

	/**
	 * Every selection created by one factory shares the same bandwidthMeter and clock instances.
	 */
	public static final class Factory implements f_2.a_2 {

		private final d_2 bandwidthMeter;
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
		private final com.google.android.a.m.b_2 clock;

		public Factory(d_2 bandwidthMeter, int minDurationForQualityIncreaseMs, int maxDurationForQualityDecreaseMs, int minDurationToRetainAfterDiscardMs, float bandwidthFraction,
			float bufferedFractionToLiveEdgeForQualityIncrease, long minTimeBetweenBufferReevaluationMs, com.google.android.a.m.b_2 clock) {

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
		@Override public final f_2 createTrackSelection(r group, int... tracks) {
			return new LiveTrackSelection(group, tracks, this.bandwidthMeter, this.minDurationForQualityIncreaseMs, this.maxDurationForQualityDecreaseMs, this.minDurationToRetainAfterDiscardMs, this.bandwidthFraction,
				this.bufferedFractionToLiveEdgeForQualityIncrease, this.minTimeBetweenBufferReevaluationMs, this.clock);
		}
	}
}
