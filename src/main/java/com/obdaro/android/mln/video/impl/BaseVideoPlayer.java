/*
 * Wraps a VideoView found in the given root view and adapts it to VideoPlayer, acting both as the
 * MediaPlayer listener and as the callback of the on-screen controls. Control presses and media
 * events become calls on the VideoView and are fanned out to every registered PlayerCallback.
 * Subclasses supply a log tag and an init hook that runs at the end of construction, after the
 * VideoView and controls are set. Position, URL and playing flag survive view state save and
 * restore, with a one-second rewind.
 */
package com.obdaro.android.mln.video.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.obdaro.android.common.Log;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.video.VideoControl;
import com.obdaro.android.mln.video.VideoPlayer;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseVideoPlayer extends FrameLayout 
						implements VideoPlayer, 
								MediaPlayer.OnCompletionListener,
								MediaPlayer.OnPreparedListener,
								MediaPlayer.OnErrorListener,
								MediaPlayer.OnInfoListener,
								VideoControlView.VideoControlCallback
{
	/**
	 * Held weakly so this view does not keep the MediaPlayer alive; it refers to nothing until
	 * onPrepared fills it.
	 */
	protected WeakReference<MediaPlayer> wPlayer;	
	protected VideoControl mControls;
	protected VideoView mVideoView=null;
	/**
	 * setVideoPath throws unless this is true.
	 */
	protected boolean isAttached=false;
	protected String mUrl;
	/**
	 * Last known position in milliseconds, refreshed on save and restore.
	 */
	protected int currentPosition=0;
	/**
	 * Replaced wholesale on each add or remove, so a callback that changes registration during
	 * dispatch does not disturb the loop that is running.
	 */
	protected List<PlayerCallback> callbacks = ImmutableList.of();
	protected abstract String tag();
	protected abstract void init();
	public BaseVideoPlayer(Context context, ViewGroup rootView, VideoControl controls) {
		super(context);
		wPlayer = new WeakReference<MediaPlayer>(null);
		// May be null if the root view has no such child; every VideoView use below checks for
		// null.
		mVideoView=(VideoView)rootView.findViewById(R.id.dayOfWeek);
		mControls=controls;
		init();
	}
	@Override
	public String getVideoPath(){
		return mUrl;
	}
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		for (PlayerCallback callback: callbacks){
			callback.onCompleted();
		}	
	}
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int arg1, int arg2) {
		Log.d("MediaController","Error arg1="+arg1+" arg2="+arg2);
		for (PlayerCallback callback: callbacks){
			callback.onError();
		}	
		// Returning true marks the error handled, so MediaPlayer does not follow it with
		// onCompletion.
		return true;
	}	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}
	@Override
	public int getCurrentPosition() {
		return (mVideoView==null)?0:mVideoView.getCurrentPosition();
	}	
	@Override
	public void seekTo(int videoPosition) {
		if (mVideoView!=null) mVideoView.seekTo(videoPosition);
	}
	@Override
	public int getDuration() {
		return (mVideoView!=null)?mVideoView.getDuration():0;
	}
	@Override
	public void stopPlayback() {
		if (mVideoView!=null) mVideoView.stopPlayback();
	}
	@Override
	public void addPlayerCallback(PlayerCallback callback) {
		// Duplicates are allowed; a callback added twice is notified twice.
		callbacks = ImmutableList.<PlayerCallback>builder().addAll(callbacks).add(callback).build();
	}
	@Override
	public void removePlayerCallback(PlayerCallback callback){
		ImmutableList.Builder<PlayerCallback> builder = ImmutableList.<PlayerCallback>builder();
		for (PlayerCallback cb: callbacks){
			// Identity comparison; drops every occurrence of the callback.
			if (callback!=cb) builder.add(cb);
		}		
		callbacks  = builder.build();
	}
	@Override
	public boolean isPlaying() {
		return (mVideoView!=null)&&mVideoView.isPlaying();
	}
	@SuppressLint("NewApi")
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		wPlayer = new WeakReference<MediaPlayer>(mediaPlayer);
		// onInfo returns false, so info events are left unhandled.
		mediaPlayer.setOnInfoListener(this);    
		Log.d(tag(),"onPreparedCalled");
		for (PlayerCallback cb: callbacks){
			cb.onReady(mUrl);
		}
	}	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof VideoPlayerSavedState)){
			super.onRestoreInstanceState(state);	
		}else {
			VideoPlayerSavedState ss = (VideoPlayerSavedState)state;
			super.onRestoreInstanceState(ss.getSuperState());  
			currentPosition = ss.getLastPosition();
			String url = ss.getUrl();
			// The URI must be set before seeking and playing; setVideoPath throws if isAttached is
			// still false.
			if (mVideoView!=null) {
				setVideoPath(url);
				seekTo(currentPosition);
				if (ss.wasPlaying()) play();			
			}
			Log.d(tag(),"onRestoreInstanceState pos:"+currentPosition+" url:"+mUrl);
		}
	}	
	@Override  
	protected Parcelable onSaveInstanceState() {  
		Parcelable superState = super.onSaveInstanceState();  
		VideoPlayerSavedState ss = new VideoPlayerSavedState(superState);  
		Log.d(tag(),"onSaveInstanceState pos:"+currentPosition);
		if (mVideoView!=null){
			currentPosition = mVideoView.getCurrentPosition();
			boolean wasPlaying = mVideoView.isPlaying();
			if (wasPlaying) {
				// Pausing here means restore resumes playback only when wasPlaying was saved as
				// true.
				mVideoView.pause();	
			}
			// Saves one second earlier, clamped at zero: at 4500 ms it stores 3500, and at 600 ms
			// it stores 0.
			ss.setLastPosition(Math.max(0, currentPosition-1000));
			ss.setWasPlaying(wasPlaying);
			ss.setUrl(mUrl);
		}else{
			ss.setLastPosition(0);
			ss.setWasPlaying(false);
		}	
		return ss;  
	}	
	@Override
	public void pause() {
		Log.d(tag(),"pause called");
		if (mVideoView!=null) mVideoView.pause();
		for (PlayerCallback cb: callbacks){
			cb.onVideoPause();
		}
	}
	@Override
	public void disablePlaybackControls() {
		mControls.disablePlaybackControls();
	}
	@Override
	public void enablePlaybackControls() {
		mControls.enablePlaybackControls();
	}
	@Override
	public void setVideoPath(String url){
		if (!isAttached) throw new RuntimeException("Must attach player controller before loading url");
		Log.d(tag(),"setPlayableUrl: "+url);
		// Null-safe comparison; passing the URL already loaded does not reload the stream.
		if(!Objects.equal(url, mUrl)) {
			mUrl = url;			
			if (mVideoView!=null){
				mVideoView.setVideoURI(Uri.parse(mUrl));
			}
		}
	}
	@Override
	public void play() {
		if (mVideoView!=null) mVideoView.start();	
		for (PlayerCallback cb: callbacks){
			cb.onPlay();
		}		
	}
	@Override
	public void onActionPressed(String action) {	
		if (mVideoView!=null){
			// Any action other than "Play" pauses; the button is relabelled to the opposite action
			// before the state changes.
			if ("Play".equals(action)) {
				mControls.updateActionButton(R.drawable.video_icn, "Pause");
				play();
			}
			else {
				mControls.updateActionButton(R.drawable.video_label, "Play");
				pause();
			}
		}
	}	
	@Override
	public void onSharePressed() {
		for (PlayerCallback cb: callbacks){
			cb.onShareRequested();
		}			
	}
	@Override
	public void onClosePressed() {
		for (PlayerCallback cb: callbacks){
			cb.onVideoCloseRequested();
		}			
	}
	@Override
	public void onSeekTo(int pos) {
		seekTo(pos);
	}
}
