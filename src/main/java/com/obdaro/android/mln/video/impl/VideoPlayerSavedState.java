/*
 * View state that can be written to and read from a parcel. The public constructor wraps the
 * superclass state and starts at position 0, not playing, with a null URL, which the setters then
 * fill in. The private constructor reads a parcel back. writeToParcel and that constructor must
 * keep the same order after the superclass part (int position, int flag, string URL), because the
 * parcel stores values by order alone. CREATOR is the static field the platform looks up to
 * rebuild the state.
 */
package com.obdaro.android.mln.video.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * What BaseVideoPlayer keeps across a recreate: position, whether it was playing, and the URL.
 */
public class VideoPlayerSavedState extends View.BaseSavedState {
    private int lastPosition;
    private boolean wasPlaying;
    private String url;

    public VideoPlayerSavedState(Parcelable superState) {
        super(superState);
    }

    private VideoPlayerSavedState(Parcel in) {
        super(in);
        lastPosition = in.readInt();
        // writeToParcel stores 1 or 0; any nonzero value reads back as true.
        wasPlaying = in.readInt() != 0;
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The superclass state comes first, mirroring super(in) in the reading constructor.
        super.writeToParcel(out, flags);
        out.writeInt(lastPosition);
        out.writeInt(wasPlaying ? 1 : 0);
        out.writeString(url);
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public boolean wasPlaying() {
        return wasPlaying;
    }

    public void setWasPlaying(boolean wasPlaying) {
        this.wasPlaying = wasPlaying;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static final Parcelable.Creator<VideoPlayerSavedState> CREATOR = new Parcelable.Creator<VideoPlayerSavedState>() {
        @Override
        public VideoPlayerSavedState createFromParcel(Parcel in) {
            return new VideoPlayerSavedState(in);
        }

        @Override
        public VideoPlayerSavedState[] newArray(int size) {
            return new VideoPlayerSavedState[size];
        }
    };
}
