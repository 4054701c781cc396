/*
 * Immutable pair of playback position and duration that the video controls read through a
 * supplier; NULL_INSTANCE is the pair of zeros. The display helpers format milliseconds as minutes
 * and two-digit seconds, dropping partial seconds.
 */
package com.obdaro.android.mln.video;

import java.util.Locale;

/**
 * A playback position and the video's duration, in ms.
 */
public class ProgressInfo {
	public static final ProgressInfo NULL_INSTANCE = new ProgressInfo(0, 0);

	private final int mPositionMs;
	private final int mDurationMs;

	public ProgressInfo(int positionMs, int durationMs) {
		mPositionMs = positionMs;
		mDurationMs = durationMs;
	}

	public int getPositionMs() {
		return mPositionMs;
	}

	public int getDurationMs() {
		return mDurationMs;
	}

	public String getPositionDisplayable() {
		return displayable(mPositionMs);
	}

	public String getRemainingTimeDisplayable() {
		// For example, a duration of 200000 and a position of 75000 leave 125000 ms, which shows
		// as 2:05.
		return displayable(mDurationMs - mPositionMs);
	}

	/**
	 * "m:ss", e.g. 75000 ms gives 1:15.
	 */
	private static String displayable(int ms) {
		// Integer division drops the milliseconds, so 75999 ms also shows as 1:15; minutes are not
		// capped, so 3600000 ms shows as 60:00.
		int seconds = ms / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}
}
