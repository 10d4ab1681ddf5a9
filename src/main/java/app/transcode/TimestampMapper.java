package app.transcode;

import com.otaliastudios.transcoder.common.TrackType;

/**
 * Maps a timestamp of the given track to a new timestamp.
 */
public interface TimestampMapper {
    /**
     * The parameter is in microseconds, as its name says.
     */
    long map(TrackType trackType, long timestampUs);
}
