/*
 * Builds the video screen. It inflates the layout, finds the control overlay, creates a
 * JellyBeanVideoPlayer, adds it to the layout, and wires both directions: the controls call the
 * player, and the player reports back to this activity. Playback starts only once the player
 * reports onReady; until then the controls are disabled, and then they are enabled, play begins
 * and the action button is relabelled. The overlay pulls progress through a supplier that reads
 * the player's live position and duration. Share sends the video path as plain text through a
 * chooser, close finishes the activity, and onDestroy stops playback.
 */
package com.obdaro.android.mln.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.video.impl.JellyBeanVideoPlayer;
import com.obdaro.android.mln.video.impl.VideoControlView;
import com.google.common.base.Supplier;

/**
 * Plays the video URI of its Intent, titled by the optional Intent.EXTRA_TITLE, under the
 * control overlay.
 */
public class VideoActivity extends Activity implements VideoPlayer.PlayerCallback {

	private VideoPlayer mPlayer;
	private VideoControlView mControls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated without a parent, so the root's own layout params are resolved by
		// setContentView.
		final ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(R.layout.video_layout, null);
		setContentView(layout);
		mControls = (VideoControlView) layout.findViewById(R.id.videoControls);

		final JellyBeanVideoPlayer player = new JellyBeanVideoPlayer(this, layout, mControls);
		// With an id and a place in the layout, the player's state is saved and restored.
		player.setId(R.id.videoPlayer);
		layout.addView(player);
		mPlayer = player;

		// Control events go to the player, and player events come back here.
		mControls.addCallback(player);
		player.addPlayerCallback(this);
		// Builds a new ProgressInfo from the player on every call, so each read reflects the
		// current position.
		mControls.setProgressSource(new Supplier<ProgressInfo>() {
			@Override
			public ProgressInfo get() {
				return new ProgressInfo(mPlayer.getCurrentPosition(), mPlayer.getDuration());
			}
		});
		mControls.updateTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
		// Disabled before the path is set, so no control can act on the player before onReady
		// enables them.
		player.disablePlaybackControls();
		// The video URI comes from the Intent's data; onReady follows once the player is ready
		// with it.
		player.setVideoPath(getIntent().getDataString());
	}

	@Override
	protected void onDestroy() {
		// Playback stops before the activity is torn down.
		mPlayer.stopPlayback();
		super.onDestroy();
	}

	@Override
	public void onReady(String url) {
		mPlayer.enablePlaybackControls();
		mPlayer.play();
		// The button is relabelled "Pause" because playback has just started.
		mControls.updateActionButton(R.drawable.video_icn, "Pause");
	}

	@Override
	public void onCompleted() {
		// After the video ends, the button offers to play again.
		mControls.updateActionButton(R.drawable.video_label, "Play");
	}

	@Override
	public void onError() {
		// On error, the controls return to their pre-ready, disabled state.
		mPlayer.disablePlaybackControls();
	}

	@Override
	public void onShareRequested() {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, mPlayer.getVideoPath());
		// A null title leaves the chooser's title to the platform.
		startActivity(Intent.createChooser(share, null));
	}

	@Override
	public void onVideoCloseRequested() {
		finish();
	}

	@Override
	public void onVideoPause() {
	}

	@Override
	public void onPlay() {
	}

	/**
	 * Both the lifecycle method and the player callback; the player never calls it.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
}
