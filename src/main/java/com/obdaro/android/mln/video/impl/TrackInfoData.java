/*
 * Wraps the MediaPlayer track array and filters it by type. Each match keeps its index in the full
 * array, because that index is what track selection expects, not its position among matches. The
 * no-argument constructor uses an empty array, so no type matches and captioning reports
 * unavailable. Captioning counts as available when at least one track has the timed-text type.
 */
package com.obdaro.android.mln.video.impl;

import android.annotation.TargetApi;
import android.media.MediaPlayer;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The tracks of a prepared media, each with its index in the media, which is what
 * MediaPlayer.selectTrack and deselectTrack take.
 */
@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
public class TrackInfoData {
    private final MediaPlayer.TrackInfo[] trackInfos;

    public TrackInfoData() {
        this(new MediaPlayer.TrackInfo[0]);
    }

    public TrackInfoData(MediaPlayer.TrackInfo[] trackInfos) {
        // The array is kept as given, not copied, so later changes to it show up in every query.
        this.trackInfos = trackInfos;
    }

    public boolean isClosedCaptioningAvailable() {
        return !getPositionedTrackInfosForType(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT).isEmpty();
    }

    /**
     * The tracks of this type, in media order.
     */
    public List<PositionedTrackInfo> getPositionedTrackInfosForType(int trackType) {
        ImmutableList.Builder<PositionedTrackInfo> builder = ImmutableList.builder();
        for (int i = 0; i < trackInfos.length; i++) {
            if (trackInfos[i].getTrackType() == trackType) {
                // For example, tracks of video, audio, timed text and timed text give positions 2
                // and 3 for the timed-text type.
                builder.add(new PositionedTrackInfo(i));
            }
        }
        return builder.build();
    }

    public static class PositionedTrackInfo {
        private final int positionInMedia;

        PositionedTrackInfo(int positionInMedia) {
            this.positionInMedia = positionInMedia;
        }

        public int getPositionInMedia() {
            return positionInMedia;
        }
    }
}
