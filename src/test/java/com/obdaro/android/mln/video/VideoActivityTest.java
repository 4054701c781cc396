/*
 * Robolectric tests drive VideoActivity through an ActivityController. start builds the activity
 * from a VIEW intent carrying the URI and a title, finds its VideoView and fixes the shadow
 * duration at 120 s. prepare then fires the view's prepared listener with a chosen MediaPlayer,
 * which is what makes the screen ready, so it must always follow start. Behaviour that depends on
 * time is moved forward with idleFor on the main looper. CaptionedPlayer stands in for media with
 * timed-text tracks and logs each track selection in order.
 */
package com.obdaro.android.mln.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.CaptioningManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.obdaro.android.mln.AppTest;
import com.obdaro.android.mln.R;
import com.google.common.collect.ImmutableList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoActivityTest extends AppTest {
    private static final String URI = "https://video.example.com/parade.mp4";

    /**
     * Both fields are set by start. After a recreate, mVideoView must be looked up again because
     * the activity is new.
     */
    private ActivityController<VideoActivity> mController;
    private VideoView mVideoView;

    private void start() {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URI)).putExtra(Intent.EXTRA_TITLE, "Parade");
        mController = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        mVideoView = find(R.id.dayOfWeek);
        // All the times and progress values checked below are worked out from this 120000 ms
        // duration.
        shadowOf(mVideoView).setDuration(120000);
    }

    private void prepare(final MediaPlayer player) {
        // Reads the listener from the shadow of mVideoView, so start must have run first.
        shadowOf(mVideoView).getOnPreparedListener().onPrepared(player);
    }

    private <T extends View> T find(final int id) {
        // The cast is unchecked, and the result type is inferred from the caller's variable.
        return (T) mController.get().findViewById(id);
    }

    private String text(final int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private int imageOf(final int id) {
        // Returns the resource id the drawable was created from, so it can be compared with
        // R.drawable constants.
        return shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId();
    }

    private static void idleFor(final long ms) {
        // Runs every main looper task that falls due within ms, moving the clock forward by that
        // amount.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void videoScreenLoadsTheUriShowsTheTitleAndPlaysOncePrepared() {
        start();
        assertEquals(URI, shadowOf(mVideoView).getVideoURIString());
        assertEquals("Parade", text(R.id.video_wrapper));
        // The action button stays disabled until the media is prepared.
        assertFalse(find(R.id.errorLayoutStub).isEnabled());

        prepare(new MediaPlayer());
        assertTrue(find(R.id.errorLayoutStub).isEnabled());
        assertTrue(mVideoView.isPlaying());
    }

    @Test
    public void actionButtonSeekBarShareAndClose() {
        start();
        prepare(new MediaPlayer());
        // While playing the button shows video_icn, and after a pause click it shows video_label.
        assertEquals(R.drawable.video_icn, imageOf(R.id.errorLayoutStub));
        find(R.id.errorLayoutStub).performClick();
        assertFalse(mVideoView.isPlaying());
        assertEquals(R.drawable.video_label, imageOf(R.id.errorLayoutStub));
        find(R.id.errorLayoutStub).performClick();
        assertTrue(mVideoView.isPlaying());
        assertEquals(R.drawable.video_icn, imageOf(R.id.errorLayoutStub));

        final SeekBar seekBar = find(R.id.search);
        // Progress 25 seeks to 30000 ms, that is 25 hundredths of the 120000 ms duration.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 25, true);
        assertEquals(30000, mVideoView.getCurrentPosition());
        // Without a progress source a drag seeks to the start.
        ((VideoControl) find(R.id.videoControls)).setProgressSource(null);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
        assertEquals(0, mVideoView.getCurrentPosition());

        find(R.id.errorLayout).performClick();
        // Sharing starts a chooser that wraps an ACTION_SEND intent carrying the video URI as its
        // text.
        final Intent chooser = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(URI, share.getStringExtra(Intent.EXTRA_TEXT));

        find(R.id.closeButton).performClick();
        // The close button finishes the activity.
        assertTrue(mController.get().isFinishing());
    }

    @Test
    public void overlayFollowsPlaybackAndATapShowsTheBarsForThreeSeconds() {
        start();
        prepare(new MediaPlayer());
        mVideoView.seekTo(45000);
        // One second of idling lets the overlay refresh its labels and seek bar from the new
        // position.
        idleFor(1000);
        // Elapsed time is 45 s. The remaining label is 120 − 45 = 75 s, which shows as 1:15.
        assertEquals("0:45", text(R.id.splashLogo));
        assertEquals("1:15", text(R.id.advanced_settings));
        // 45000 / 120000 × 100 = 37.5, and the bar shows 37, so the fraction is cut off rather
        // than rounded.
        assertEquals(37, ((SeekBar) find(R.id.search)).getProgress());

        // Readiness queued a fade 5 s on.
        idleFor(5000);
        // After 6 s in total since prepare, the fade that was queued at readiness has hidden both
        // bars.
        assertEquals(View.GONE, find(R.id.videoView).getVisibility());
        assertEquals(View.GONE, find(R.id.errorMsg2).getVisibility());
        find(R.id.videoControls).performClick();
        idleFor(1000);
        assertEquals(View.VISIBLE, find(R.id.videoView).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.errorMsg2).getVisibility());
        // By now 3.5 s have passed since the tap, which is past the three-second window, so the
        // bars are hidden again.
        idleFor(2500);
        assertEquals(View.GONE, find(R.id.videoView).getVisibility());
        assertEquals(View.GONE, find(R.id.errorMsg2).getVisibility());
    }

    /**
     * A prepared media with an audio track and two timed-text tracks, recording track selection.
     */
    private static class CaptionedPlayer extends MediaPlayer {
        /**
         * Holds the select and deselect calls in the order they were made, so the test can compare
         * the whole sequence.
         */
        final List<String> mCalls = new ArrayList<>();
        /**
         * Keeps the activity's listener so the test can push caption cues by hand.
         */
        OnTimedTextListener mTimedTextListener;

        private static TrackInfo track(final int type, final MediaFormat format) throws Exception {
            // TrackInfo has no public constructor, so reflection reaches the (int, MediaFormat)
            // constructor to build fake tracks.
            final Constructor<TrackInfo> constructor = TrackInfo.class.getDeclaredConstructor(int.class, MediaFormat.class);
            constructor.setAccessible(true);
            return constructor.newInstance(type, format);
        }

        @Override
        public TrackInfo[] getTrackInfo() {
            try {
                // Index 0 is the audio track, and indices 1 and 2 are the English and French
                // timed-text tracks that the caption button cycles through.
                return new TrackInfo[] {
                    track(TrackInfo.MEDIA_TRACK_TYPE_AUDIO, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2)),
                    track(TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, MediaFormat.createSubtitleFormat("text/vtt", "en")),
                    track(TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, MediaFormat.createSubtitleFormat("text/vtt", "fr"))};
            } catch (Exception e) {
                // The override cannot throw a checked exception, so any reflection failure is
                // turned into an assertion failure.
                throw new AssertionError(e);
            }
        }

        @Override
        public void selectTrack(final int index) {
            mCalls.add("select " + index);
        }

        @Override
        public void deselectTrack(final int index) {
            mCalls.add("deselect " + index);
        }

        @Override
        public void setOnTimedTextListener(final OnTimedTextListener listener) {
            mTimedTextListener = listener;
        }
    }

    @Test
    public void captionButtonCyclesTheTimedTextTracksAndShowsCues() {
        start();
        final CaptionedPlayer player = new CaptionedPlayer();
        prepare(player);
        // The caption button appears only after some delay following prepare, and 600 ms is enough
        // here.
        idleFor(600);
        assertEquals(View.VISIBLE, find(R.id.video_play).getVisibility());

        // The four clicks go through track 1 (cc1), then track 2 (cc2), then captions off
        // (vid_share), then back to track 1. Each step deselects the previous track first, which
        // gives the call list below.
        final int[] images = {R.drawable.cc1, R.drawable.cc2, R.drawable.vid_share, R.drawable.cc1};
        for (final int image : images) {
            find(R.id.video_play).performClick();
            assertEquals(image, imageOf(R.id.video_play));
        }
        assertEquals(ImmutableList.of("select 1", "deselect 1", "select 2", "deselect 2", "select 1"), player.mCalls);

        player.mTimedTextListener.onTimedText(player, new TimedText("Hello", new Rect()));
        assertEquals("Hello", text(R.id.videoLayout));
        assertEquals(View.VISIBLE, find(R.id.videoLayout).getVisibility());
        // An empty cue hides the caption view instead of showing blank text.
        player.mTimedTextListener.onTimedText(player, new TimedText("", new Rect()));
        assertEquals(View.GONE, find(R.id.videoLayout).getVisibility());

        // New media starts again at the first track, with nothing of the old one to deselect.
        final CaptionedPlayer next = new CaptionedPlayer();
        // Preparing new media resets the cycle, so the first click selects track 1 with no
        // deselect.
        prepare(next);
        find(R.id.video_play).performClick();
        assertEquals(ImmutableList.of("select 1"), next.mCalls);

        // Media without timed text hides the button.
        prepare(new MediaPlayer());
        // The same 600 ms wait as above is needed before the button's visibility reflects the new
        // media.
        idleFor(600);
        assertEquals(View.GONE, find(R.id.video_play).getVisibility());
    }

    @Test
    public void systemCaptionSettingsStyleTheTextAndSelectATrack() {
        final Context app = RuntimeEnvironment.getApplication();
        final CaptioningManager captioning = (CaptioningManager) app.getSystemService(Context.CAPTIONING_SERVICE);
        // Captioning is set up before start, so the activity reads these settings when it is
        // created.
        shadowOf(captioning).setEnabled(true);
        shadowOf(captioning).setFontScale(2f);
        start();
        final float base = app.getResources().getDimension(R.dimen.cc_text_font_size);
        // With a font scale of 2, the caption text is twice the base dimension, within 0.01 px.
        assertEquals(2 * base, ((TextView) find(R.id.videoLayout)).getTextSize(), 0.01f);

        final CaptionedPlayer player = new CaptionedPlayer();
        prepare(player);
        // With system captions turned on, prepare selects the first timed-text track with no
        // click.
        assertEquals(ImmutableList.of("select 1"), player.mCalls);
    }

    @Test
    public void recreateRestoresTheVideoASecondBackAndPlays() {
        start();
        prepare(new MediaPlayer());
        // The playback position is saved at 4500 ms.
        mVideoView.seekTo(4500);
        mController.recreate();
        // Recreating builds a new activity and view, so the field is looked up again.
        mVideoView = find(R.id.dayOfWeek);
        assertEquals(URI, shadowOf(mVideoView).getVideoURIString());
        // The restored position is 4500 − 1000 = 3500 ms, one second before the saved point.
        assertEquals(3500, mVideoView.getCurrentPosition());
        assertTrue(mVideoView.isPlaying());
    }
}
