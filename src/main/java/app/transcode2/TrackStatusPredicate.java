/*
 * Decides from a pair of audio and video track statuses whether either track is active.
 */
package app.transcode2;

import com.otaliastudios.transcoder.common.TrackStatus;

public interface TrackStatusPredicate {
    boolean isAnyActive(TrackStatus audioStatus, TrackStatus videoStatus);
}
