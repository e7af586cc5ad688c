/*
 * Produces growing retry delays: each call to next returns the current delay and then triples it,
 * capped at 300000, giving 5000, 15000, 45000, 135000, then 300000 onward.
 */
package com.linecorp.trackingservice.android.util;

public final class Backoff {
	private final long    maxDelay;
	public final long    initialDelay = 5000;
	private final float   multiplier = (float) 3;

	public long    currentDelay = initialDelay;

	public Backoff() {
		maxDelay = 300000;
	}

	public final long next() {
		try {
			return currentDelay;
		} finally {
			// The long is multiplied as a float, and the compound assignment narrows it back to
			// long.
			currentDelay *= multiplier;
			if (maxDelay > 0) {
				currentDelay = Math.min(maxDelay, currentDelay);
			}
		}
	}
}
