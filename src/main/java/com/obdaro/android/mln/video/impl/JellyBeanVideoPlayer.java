/*
 * Adds timed-text closed captioning to the base video player. When the media is prepared, it reads
 * the player's track info, shows or hides the caption button, and then tells the registered
 * callbacks that the player is ready. Each caption button press steps through at most three
 * timed-text tracks and then turns captions off. Selecting a track installs a timed-text listener
 * that forwards each cue to the controls. prepareClosedCaptioning resets the shared state
 * (trackInfoData, mSelectedTrackIndex, mSelectedTrack), and onClosedCaptionPressed advances it.
 */
package com.obdaro.android.mln.video.impl;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.video.VideoControl;
import com.obdaro.android.mln.video.VideoPlayer;
import com.google.common.base.Strings;

import java.util.List;

@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
public class JellyBeanVideoPlayer extends BaseVideoPlayer implements VideoControlView.VideoControlCallback {

    private static final String TAG = JellyBeanVideoPlayer.class.getSimpleName();
    /**
     * Replaced with the prepared player's track list in prepareClosedCaptioning. A caption press
     * that comes before preparation checks availability against this default instance.
     */
    private TrackInfoData trackInfoData = new TrackInfoData();
    /**
     * Index into the timed-text track list of the current caption choice, where -1 means captions
     * are off. It is kept in step with mSelectedTrack.
     */
    int mSelectedTrackIndex = -1;
    TrackInfoData.PositionedTrackInfo mSelectedTrack = null;

    public JellyBeanVideoPlayer(Context context, ViewGroup videoLayout, VideoControl videoControls) {
        super(context, videoLayout, videoControls);
    }

    /**
     * Resets the caption button image, clears any shown text, deselects the track and drops the
     * listener so no more cues arrive. Nothing happens when no player is available.
     */
    private void disableClosedCaptioning(final int positionInMedia) {
        MediaPlayer player = wPlayer.get();
        if (player != null) {
            mControls.updateClosedCaptionButton(true, R.drawable.vid_share);
            mControls.clearClosedCaptionText();
            player.deselectTrack(positionInMedia);
            player.setOnTimedTextListener(null);
        }
    }

    private void enableClosedCaptioning(int positionInMedia, int selectedTimedTextTrackIndex) {
        MediaPlayer player = wPlayer.get();
        int imageResId;
        // Choice index 0, 1 or 2 picks the matching button image, and any other value gets the
        // default image.
        switch (selectedTimedTextTrackIndex) {
            case 0:
                imageResId = R.drawable.cc1;
                break;
            case 1:
                imageResId = R.drawable.cc2;
                break;
            case 2:
                imageResId = R.drawable.cc3;
                break;
            default:
                imageResId = R.drawable.vid_share;
        }
        // The button is updated even without a player, but selecting the track and installing the
        // listener both need one.
        mControls.updateClosedCaptionButton(true, imageResId);
        if (player != null) {
            player.selectTrack(positionInMedia);
            player.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {
                @Override
                public void onTimedText(MediaPlayer mp, TimedText text) {
                    // A null cue or one with empty text clears the caption view instead of showing
                    // blank text.
                    if (text == null || Strings.isNullOrEmpty(text.getText())) {
                        mControls.clearClosedCaptionText();
                    } else {
                        mControls.updateClosedCaptionText(text.getText());
                    }
                }
            });
        }
    }

    @Override
    public boolean supportsClosedCaptioning() {
        return true;
    }

    @Override
    protected void init() {
        currentPosition = 0;
        // No built-in media controller is attached, and this class registers itself for prepared,
        // completion and error events.
        mVideoView.setMediaController(null);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.requestFocus();
        isAttached = true;
    }

    @SuppressLint("NewApi")
    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        super.onPrepared(mediaPlayer);
        // Captioning setup runs after the base handling and uses the prepared player's track info.
        prepareClosedCaptioning(mediaPlayer);
    }

    private void prepareClosedCaptioning(MediaPlayer mediaPlayer) {
        if (mVideoView != null) {
            trackInfoData = new TrackInfoData(mediaPlayer.getTrackInfo());
            // The new player has no track selected yet.
            mSelectedTrackIndex = -1;
            mSelectedTrack = null;
            // Passing image resource 0 leaves the button without a chosen image until a track is
            // picked, and the boolean alone decides whether the button is shown.
            if (trackInfoData.isClosedCaptioningAvailable()) {
                mControls.updateClosedCaptionButton(true, 0);
            } else {
                mControls.updateClosedCaptionButton(false, 0);
            }
            // Callbacks hear that the player is ready only after caption state is set, and only
            // when a video view exists.
            for (final VideoPlayer.PlayerCallback cb : callbacks) {
                cb.onReady(mUrl);
            }
        }
    }

    @Override
    public void onClosedCaptionPressed() {
        if (trackInfoData.isClosedCaptioningAvailable()) {
            MediaPlayer player = wPlayer.get();
            if (player != null) {
                // The current track is turned off before moving on, so at most one timed-text
                // track is selected at a time.
                if (mSelectedTrack != null) {
                    disableClosedCaptioning(mSelectedTrack.getPositionInMedia());
                }
                List<TrackInfoData.PositionedTrackInfo> mediaTrackInfo =
                        trackInfoData.getPositionedTrackInfosForType(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
                // Press cycle with two tracks: -1 becomes 0, then 1, then 2, which fails the size
                // check and resets to -1 (off). The limit of 3 caps the choices at the first three
                // tracks, even when more exist.
                mSelectedTrackIndex++;
                if (mSelectedTrackIndex < mediaTrackInfo.size() && mSelectedTrackIndex < 3) {
                    mSelectedTrack = mediaTrackInfo.get(mSelectedTrackIndex);
                    if (MobileLocalNews.isInTestMode()) {
                        Toast.makeText(getContext(), "Track:" + mSelectedTrack.getPositionInMedia(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mSelectedTrack = null;
                    mSelectedTrackIndex = -1;
                    if (MobileLocalNews.isInTestMode()) {
                        Toast.makeText(getContext(), "Disabled", Toast.LENGTH_SHORT).show();
                    }
                }
                // Only a valid index turns a track on, so after a reset captions stay off.
                if (mSelectedTrackIndex >= 0) {
                    enableClosedCaptioning(mSelectedTrack.getPositionInMedia(), mSelectedTrackIndex);
                }
            }
        }
    }

    @Override
    protected String tag() {
        return TAG;
    }
}
