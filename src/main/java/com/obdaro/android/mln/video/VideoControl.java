/*
 * The set of calls the player and VideoActivity make on the overlay. They cover showing and hiding
 * it, enabling its controls, relabelling the action button with an image resource and a name,
 * showing the share and caption buttons, setting caption and title text, and supplying progress.
 */
package com.obdaro.android.mln.video;

import com.google.common.base.Supplier;

/**
 * The control overlay the player drives: bars, buttons, caption text and progress.
 */
public interface VideoControl {
	public abstract void show();
	public abstract void hide();
	public abstract void enablePlaybackControls();
	public abstract void disablePlaybackControls();
	public abstract void updateActionButton(int buttonImageResource, String actionName);
	public abstract void updateShareButton(boolean visible);
	public abstract void updateClosedCaptionButton(boolean captioningAvailable, int resourceId);
	public abstract void updateClosedCaptionText(String text);
	public abstract void clearClosedCaptionText();
	public abstract void updateTitle(String title);
	/**
	 * VideoActivity passes a supplier that builds a new ProgressInfo from the player on each get.
	 */
	public abstract void setProgressSource(Supplier<ProgressInfo> progressSupplier);
}
