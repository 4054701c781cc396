/*
 * Draws an overlay of video playback controls and passes user actions to registered
 * VideoControlCallback listeners. The action, share, close and caption buttons and the seek bar
 * each report to every callback. The top and bottom bars slide in and out, and the caption text
 * shifts to stay clear of the bottom bar. A weakly referencing Handler processes SHOW and FADE_OUT
 * messages: tapping the overlay shows the bars and schedules them to hide. An UpdateRunnable
 * posted on the same handler reads the progress supplier once a second to refresh the time labels
 * and the seek bar.
 */
package com.obdaro.android.mln.video.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.video.ProgressInfo;
import com.obdaro.android.mln.video.VideoControl;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;

import java.lang.ref.WeakReference;
import java.util.List;

public class VideoControlView extends FrameLayout implements VideoControl {
    /**
     * The seek bar runs from 0 to 100, so its progress is a percentage of the video's duration.
     */
    private static final int MAX_DURATION_SEEK = 100;
    public static final String TAG = VideoControlView.class.getSimpleName();
    private static final int FADE_OUT = 1;
    private static final int SHOW = 2;

    /**
     * The list is immutable and is replaced on every add or remove, so a callback changing the
     * list during a dispatch loop does not affect the loop already running.
     */
    private List<VideoControlCallback> mCallbacks = ImmutableList.of();

    private ViewGroup topBarLayout = null;
    private ViewGroup bottomBarLayout = null;
    private TextView videoTitle = null;
    /**
     * Passed to onActionPressed on each action press; it is replaced by updateActionButton.
     */
    private String mActiveAction = "None";
    private String mTitle;
    private ImageView actionButton = null;
    private TextView videoElapsedTime = null;
    private TextView videoRemainingTime = null;
    private SeekBar seekBar = null;
    private ImageView closedCaptionButton = null;
    private ImageView shareButton = null;
    private ImageView closeButton = null;
    private Animation mSlideInBotAni = null, mSlideOutBotAni = null, mSlideInTopAni = null, mSlideOutTopAni = null;
    private TextView closedCaptionView;
    private boolean mForceEnableCaptions = false;

    /**
     * Defaults to a null progress instance so that seeking and progress polling always have a
     * value before setProgressSource is called.
     */
    private Supplier<ProgressInfo> timingInformationSupplier = Suppliers.ofInstance(ProgressInfo.NULL_INSTANCE);
    private VideoControlHandler mHandler = new VideoControlHandler(this);
    /**
     * Field initializers run before the constructor body, so the handler and runnable already
     * exist when init posts the runnable.
     */
    private UpdateRunnable mUpdateRunnable = new UpdateRunnable(this, timingInformationSupplier);

    public VideoControlView(Context context) {
        super(context);
        init(context);
    }

    public VideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void addCallback(VideoControlCallback callback) {
        // Duplicates are allowed, so a callback added twice is called twice per event. Guava's
        // builder rejects a null callback with an exception.
        this.mCallbacks = ImmutableList.<VideoControlCallback>builder().addAll(mCallbacks).add(callback).build();
    }

    public void removeCallback(VideoControlCallback callback) {
        final ImmutableList.Builder<VideoControlCallback> cbBuilder = ImmutableList.builder();
        for (final VideoControlCallback cb : mCallbacks) {
            // Matching is by identity, and every copy of the callback is dropped.
            if (cb != callback) {
                cbBuilder.add(cb);
            }
        }
        this.mCallbacks = cbBuilder.build();
    }

    private void init(Context context) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view, so every findViewById below must run after this
        // call.
        inflate.inflate(R.layout.video_loading_progress, this, true);

        bottomBarLayout = (ViewGroup) findViewById(R.id.videoView);
        topBarLayout = (ViewGroup) findViewById(R.id.errorMsg2);

        closedCaptionView = (TextView) findViewById(R.id.videoLayout);
        CcTextViewFormatter ccFormatter = CcTextViewFormatter.getFormatter();
        // The formatter result tells whether system captions are on. When true, the first
        // showClosedCaptionButton also sends a caption press to the callbacks.
        mForceEnableCaptions = ccFormatter.formatTextView(closedCaptionView);


        videoTitle = (TextView) findViewById(R.id.video_wrapper);
        actionButton = (ImageView) findViewById(R.id.errorLayoutStub);
        videoElapsedTime = (TextView) findViewById(R.id.splashLogo);
        videoRemainingTime = (TextView) findViewById(R.id.advanced_settings);
        seekBar = (SeekBar) findViewById(R.id.search);
        closedCaptionButton = (ImageView) findViewById(R.id.video_play);
        shareButton = (ImageView) findViewById(R.id.errorLayout);
        closeButton = (ImageView) findViewById(R.id.closeButton);

        // Bottom bar slide-in starts one own height below its place and ends in place over 250 ms.
        // The slide-outs reverse this, and the top bar uses -1 to slide from above.
        mSlideInBotAni = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        mSlideInBotAni.setDuration(250);
        mSlideOutBotAni = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        mSlideOutBotAni.setDuration(250);
        mSlideInTopAni = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        mSlideInTopAni.setDuration(250);
        mSlideOutTopAni = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        mSlideOutTopAni.setDuration(250);

        seekBar.setMax(MAX_DURATION_SEEK);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The once-a-second setProgress in updateProgress also fires
                // this listener, and without this check it would seek on every tick.
                if (fromUser) {
                    final float progressAsFraction = ((float) progress / MAX_DURATION_SEEK);
                    for (final VideoControlCallback cb : mCallbacks) {
                        int fullDuration = timingInformationSupplier.get().getDurationMs();
                        // Example: progress 25 with a 200000 ms duration gives a fraction of 0.25
                        // and a seek to 50000 ms. The duration is read again for each callback.
                        int pos = (int) (progressAsFraction * fullDuration);
                        cb.onSeekTo(pos);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //Don't integrate controlling with touch for the seek bar
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //Don't integrate controlling with touch for the seek bar
            }
        });

        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Action pressed");
                for (final VideoControlCallback cb : mCallbacks) {
                    cb.onActionPressed(mActiveAction);
                }
            }
        });

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Share pressed");
                for (final VideoControlCallback cb : mCallbacks) {
                    cb.onSharePressed();
                }
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Close pressed");
                for (final VideoControlCallback cb : mCallbacks) {
                    cb.onClosePressed();
                }
            }
        });

        closedCaptionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "Close captioning pressed");
                for (final VideoControlCallback cb : mCallbacks) {
                    cb.onClosedCaptionPressed();
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the pending FADE_OUT first means each tap restarts the 3 second hide
                // timer instead of letting an earlier one hide the bars early.
                mHandler.removeMessages(FADE_OUT);
                mHandler.sendEmptyMessage(SHOW);
                mHandler.sendEmptyMessageDelayed(FADE_OUT, 3000);
            }
        });

        // Starts the once-a-second progress loop, which keeps rescheduling itself while the view
        // is still reachable through the runnable's weak reference.
        mHandler.post(mUpdateRunnable);
    }

    @Override
    public void show() {
        // Both bars slide in and the caption text moves back up so it sits above the bottom bar.
        showBar(bottomBarLayout, mSlideInBotAni);
        showBar(topBarLayout, mSlideInTopAni);
        moveCaptionTextUp();
    }

    private void showBar(final ViewGroup bar, Animation animation) {
        // Only a GONE bar is animated, so calling show again while the bar is visible does not
        // replay the slide.
        if (bar != null && bar.getVisibility() == View.GONE) {
            animateBar(bar, animation, View.VISIBLE);
        }
    }

    @Override
    public void disablePlaybackControls() {
        actionButton.setEnabled(false);
        shareButton.setEnabled(false);
        seekBar.setEnabled(false);
        closedCaptionButton.setEnabled(false);
    }

    @Override
    public void enablePlaybackControls() {
        actionButton.setEnabled(true);
        shareButton.setEnabled(true);
        seekBar.setEnabled(true);
        closedCaptionButton.setEnabled(true);
    }

    @Override
    public void hide() {
        // Both bars slide out and the caption text drops by the margin difference to fill the
        // freed space.
        hideBar(bottomBarLayout, mSlideOutBotAni);
        hideBar(topBarLayout, mSlideOutTopAni);
        moveCaptionTextDown();
    }

    private void hideBar(final ViewGroup bar, Animation animation) {
        // Only a VISIBLE bar is animated, and the bar stays VISIBLE until its slide-out animation
        // ends.
        if (bar != null && bar.getVisibility() == View.VISIBLE) {
            animateBar(bar, animation, View.GONE);
        }
    }

    private void hideClosedCaptionButton() {
        // Fades the button out over 500 ms and makes it GONE only when the fade finishes.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                closedCaptionButton.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        closedCaptionButton.startAnimation(alphaAnimation);
    }

    public String getTitle() {
        return mTitle;
    }

    private void moveCaptionTextDown() {
        // Example: a 60 px bottom margin with the bar and a 20 px margin without it move the text
        // 40 px down.
        float yTranslation = getResources().getDimension(R.dimen.cc_text_margin_bottom_w_bar) - getResources().getDimension(R.dimen.cc_text_margin_bottom_wo_bar);
        closedCaptionView.animate().translationY(yTranslation).setDuration(250);
    }

    private void moveCaptionTextUp() {
        closedCaptionView.animate().translationY(0).setDuration(250);
    }

    private void clearClosedCaptioning() {
        closedCaptionView.setText("");
        // Hiding the view as well as emptying it keeps an empty caption box from showing.
        closedCaptionView.setVisibility(GONE);
    }

    private void showClosedCaptionButton() {
        // The button becomes VISIBLE as the 500 ms fade-in starts, so the fade is seen even if it
        // was GONE before.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                closedCaptionButton.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        closedCaptionButton.startAnimation(alphaAnimation);
        // With system captions on, the first time the button is shown a press is simulated, which
        // turns on the first caption track. Only once: the button image updates that a press
        // brings show the button again, and would press again without end.
        if (mForceEnableCaptions) {
            mForceEnableCaptions = false;
            for (final VideoControlCallback cb : mCallbacks) {
                cb.onClosedCaptionPressed();
            }
        }
    }

    /**
     * Sets a listener on the animation and animates the bar; once the animation ends the visibility status is changed.
     *
     * @param bar
     * @param animation
     * @param endVisibility VISIBLE or GONE
     */
    private void animateBar(final ViewGroup bar, Animation animation, final int endVisibility) {
        // Each direction reuses one Animation object, so the listener is replaced on every call to
        // point at the current bar and target visibility.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bar.setVisibility(endVisibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bar.startAnimation(animation);
    }

    @Override
    public void updateActionButton(final int buttonImageResource, final String actionName) {
        mActiveAction = actionName;
        // Earlier FADE_OUT messages are not removed here. The first one handled hides the bars and
        // removes the rest.
        mHandler.sendEmptyMessageDelayed(FADE_OUT, 5000);
        // A null or empty action name hides the button, and the image is left unchanged in that
        // case.
        if (Strings.isNullOrEmpty(actionName)) {
            actionButton.setVisibility(GONE);
        } else {
            actionButton.setVisibility(VISIBLE);
            actionButton.setImageResource(buttonImageResource);
        }
    }

    @Override
    public void updateShareButton(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        shareButton.setVisibility(visibility);
    }

    @Override
    public void updateClosedCaptionButton(boolean captioningAvailable, int resourceId) {
        // The image is set before the show or hide animation, so a visible button already has the
        // new image. Showing may also trigger the one-time forced caption press.
        closedCaptionButton.setImageResource(resourceId);
        if (captioningAvailable) {
            showClosedCaptionButton();
        } else {
            hideClosedCaptionButton();
        }
    }

    @Override
    public void updateClosedCaptionText(String text) {
        closedCaptionView.setText(text);
        // Any new text makes the caption view visible again after clearClosedCaptioning hid it.
        closedCaptionView.setVisibility(VISIBLE);
    }

    @Override
    public void clearClosedCaptionText() {
        clearClosedCaptioning();
    }

    @Override
    public void updateTitle(String title) {
        this.mTitle = title;
        videoTitle.setText(title);
    }

    @Override
    public void setProgressSource(Supplier<ProgressInfo> progressSupplier) {
        // A null supplier falls back to the null progress instance. The runnable keeps its own
        // reference from construction, so it has to be updated too, and it applies the same
        // fallback.
        timingInformationSupplier = MoreObjects.firstNonNull(progressSupplier, Suppliers.ofInstance(ProgressInfo.NULL_INSTANCE));
        mUpdateRunnable.updateTimingSuppliers(progressSupplier);
    }

    /**
     * Should only be called by the UpdateRunnable
     *
     * @param controller
     */
    private static void updateProgress(VideoControlView controller, ProgressInfo progressInfo) {
        controller.updateProgress(progressInfo.getPositionDisplayable(), progressInfo.getRemainingTimeDisplayable());
        // Example: 30000 ms played of 120000 ms gives 0.25 times 100, which is 25. A zero duration
        // makes the float division NaN or infinite, and the cast turns NaN into 0 and positive
        // infinity into Integer.MAX_VALUE.
        controller.seekBar.setProgress((int) (((float) progressInfo.getPositionMs() / progressInfo.getDurationMs()) * MAX_DURATION_SEEK));
    }

    private void updateProgress(String time, String remainingtime) {
        videoElapsedTime.setText(time);
        videoRemainingTime.setText(remainingtime);
    }

    /**
     * Holds the controller only weakly, so queued show or hide messages do not keep the view
     * alive. Handling a message removes any further queued messages of the same kind, so a burst
     * of them runs once.
     */
    private static class VideoControlHandler extends Handler {
        WeakReference<VideoControl> wController = null;

        public VideoControlHandler(VideoControl controller) {
            wController = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FADE_OUT) {
                removeMessages(FADE_OUT);
                VideoControl controller = wController.get();
                if (controller != null) {
                    controller.hide();
                }
            } else if (msg.what == SHOW) {
                removeMessages(SHOW);
                VideoControl controller = wController.get();
                if (controller != null) {
                    controller.show();
                }
            }
        }
    }

    /**
     * Reads progress from its own supplier reference, which setProgressSource keeps in step with
     * the view's supplier. It reschedules itself every 1000 ms and stops once the view has been
     * collected.
     */
    private static class UpdateRunnable implements Runnable {
        WeakReference<VideoControlView> wController;
        Supplier<ProgressInfo> mProgressInfoSupplier;

        public UpdateRunnable(VideoControlView videoControlView, Supplier<ProgressInfo> timingInformationSupplier) {
            wController = new WeakReference<>(videoControlView);
            mProgressInfoSupplier = timingInformationSupplier;
        }

        @Override
        public void run() {
            VideoControlView controller = wController.get();
            if (controller != null) {
                ProgressInfo info = mProgressInfoSupplier.get();
                updateProgress(controller, info);
                controller.mHandler.postDelayed(this, 1000);
            }
        }

        public void updateTimingSuppliers(Supplier<ProgressInfo> progressSupplier) {
            this.mProgressInfoSupplier = MoreObjects.firstNonNull(progressSupplier, Suppliers.ofInstance(ProgressInfo.NULL_INSTANCE));
        }
    }

    /**
     * Receives control events from this view. onSeekTo gets a position in milliseconds derived
     * from the seek bar percentage and the supplier's duration.
     */
    public static interface VideoControlCallback {
        void onActionPressed(String action);

        void onSharePressed();

        void onClosePressed();

        void onClosedCaptionPressed();

        void onSeekTo(int positionMs);
    }
}
