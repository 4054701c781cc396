/*
 * Defines the playback contract: seeking, starting, pausing, position and duration queries,
 * control toggling and closed-caption support, plus registration of listeners that are told about
 * playback events and user requests.
 */
package com.obdaro.android.mln.video;

public interface VideoPlayer {
	public abstract void seekTo(int videoPosition);
	public abstract void stopPlayback();
	public abstract void enablePlaybackControls();
	public abstract void disablePlaybackControls();
	public abstract void setVideoPath(String url);
	public abstract void play();
	public abstract void pause();
	public abstract int getCurrentPosition();
	public abstract boolean isPlaying();
	public abstract String getVideoPath();
	public abstract int getDuration();
	public abstract boolean supportsClosedCaptioning();
	public abstract void addPlayerCallback(PlayerCallback callback);
	public abstract void removePlayerCallback(PlayerCallback callback);
	/**
	 * Listener notified of playback events and of share or close requests; onReady receives the
	 * URL that was loaded.
	 */
	public static interface PlayerCallback {
		public abstract void onShareRequested();
		public abstract void onVideoCloseRequested();
		public abstract void onVideoPause();
		public abstract void onPlay();
		public abstract void onCompleted();
		public abstract void onReady(String url);
		public abstract void onResume();
		public abstract void onError();
	}
}
