/*
 * Reports a transcode as active when the audio or video status is COMPRESSING or REMOVING; any
 * other pair of statuses gives false.
 */
package app.transcode2;

import com.otaliastudios.transcoder.common.TrackStatus;

public class ActiveTrackChecker implements TrackStatusPredicate {
    @Override
    public boolean isAnyActive(TrackStatus audioStatus, TrackStatus videoStatus) {
        return (audioStatus == TrackStatus.COMPRESSING || videoStatus == TrackStatus.COMPRESSING) || (audioStatus == TrackStatus.REMOVING || videoStatus == TrackStatus.REMOVING);
    }
}
